// Keywords of a policy: list and add.
function loadKeywords() {
    const table = document.getElementById('keywordTable');
    table.innerHTML = '';
    if (!selectedPolicy()) return;
    send('/keywords/get', {policyId: selectedPolicy()}).then(r => r.json()).then(function (keywords) {
        keywords.forEach(function (k) {
            const row = table.insertRow();
            [k.keyword, k.matchType, k.encrypted, k.active].forEach(v => row.insertCell().textContent = v);
        });
    });
}

function addKeyword() {
    const params = formParams('keywordForm');
    params.append('policyId', selectedPolicy());
    send('/keywords/add', params).then(showText('keywordMessage')).then(loadKeywords);
}
