// Blocked URLs of a policy: list, add, toggle and delete.
function loadUrls() {
    const table = document.getElementById('urlTable');
    table.innerHTML = '';
    if (!selectedPolicy()) return;
    send('/urlpolicy/get', {policyId: selectedPolicy()}).then(r => r.json()).then(function (urls) {
        urls.forEach(function (u) {
            const row = table.insertRow();
            [u.urlPattern, u.reason].forEach(v => row.insertCell().textContent = v == null ? '' : v);
            const toggle = document.createElement('input');
            toggle.type = 'checkbox';
            toggle.checked = u.isActive;
            toggle.onchange = () => send('/blocked-url/toggle/' + u.id + '/' + toggle.checked).then(showText('urlMessage'));
            row.insertCell().appendChild(toggle);
            const button = document.createElement('button');
            button.textContent = 'Delete';
            button.onclick = () => send('/blocked-url/delete/' + u.id, {}, 'DELETE').then(showText('urlMessage')).then(loadUrls);
            row.insertCell().appendChild(button);
        });
    });
}

function saveUrl() {
    const params = formParams('urlForm');
    params.append('policyId', selectedPolicy());
    send('/blocked-url/save', params).then(showText('urlMessage')).then(loadUrls);
}
