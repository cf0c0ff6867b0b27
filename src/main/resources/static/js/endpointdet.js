// Endpoint details: the endpoint, its activity logs and their counts.
function loadEndpointDetails(id, page) {
    send('/endpoint/details', {id: id, page: page})
        .then(r => r.text())
        .then(html => document.getElementById('endpointDetails').innerHTML = html);
}
