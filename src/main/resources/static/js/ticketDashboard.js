// Ticket desk: change status, priority and assignee, and raise a ticket.
function updateTicket(id, action, param, value) {
    send('/tickets/' + id + '/' + action, {[param]: value}).then(function (r) {
        document.getElementById('deskMessage').textContent = r.ok ? 'Ticket updated.' : 'Update failed.';
    });
}

function raiseDeskTicket() {
    const ticket = Object.fromEntries(new FormData(document.getElementById('deskRaiseForm')));
    raiseTicket('/tickets/save', ticket, document.getElementById('deskRaiseFiles')).then(() => location.reload());
}
