// Controlled applications of a policy: list, add and delete.
function loadApps() {
    const table = document.getElementById('appTable');
    table.innerHTML = '';
    if (!selectedPolicy()) return;
    send('/exedata/get', {policyId: selectedPolicy()}).then(r => r.json()).then(function (apps) {
        apps.forEach(function (a) {
            const row = table.insertRow();
            [a.appName, a.fileName, a.pathPattern, a.filePublisher, a.action].forEach(v => row.insertCell().textContent = v == null ? '' : v);
            const button = document.createElement('button');
            button.textContent = 'Delete';
            button.onclick = () => send('/app-control/delete/' + a.id, {}, 'DELETE').then(showText('appMessage')).then(loadApps);
            row.insertCell().appendChild(button);
        });
    });
}

function saveApp() {
    const params = formParams('appForm');
    params.append('policyId', selectedPolicy());
    send('/app-control/save', params).then(showText('appMessage')).then(loadApps);
}
