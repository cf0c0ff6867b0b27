// An endpoint's policies: show them, and change an assignment.
function loadPolicyPanel(id) {
    send('/policy/details', {id: id})
        .then(r => r.text())
        .then(html => document.getElementById('policyPanel').innerHTML = html);
}

function changePolicy(endpointPolicyId) {
    const policyId = document.getElementById('change-' + endpointPolicyId).value;
    send('/change-policy', {endpointPolicyId: endpointPolicyId, policyId: policyId}).then(showText('policyMessage'));
}
