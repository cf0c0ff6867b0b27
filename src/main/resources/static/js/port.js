// Ports of a policy: list and add.
function loadPorts() {
    if (!selectedPolicy()) return;
    send('/policy/' + selectedPolicy() + '/ports')
        .then(r => r.text())
        .then(html => document.getElementById('policyPorts').innerHTML = html);
}

function savePort() {
    const params = formParams('portForm');
    params.append('policyId', selectedPolicy());
    if (!params.get('severityId')) params.delete('severityId');
    send('/port-policy/save', params).then(showText('portMessage')).then(loadPorts);
}
