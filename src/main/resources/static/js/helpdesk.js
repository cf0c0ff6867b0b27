// Helpdesk: raise a ticket with this client's gid at the ticket master.
function raiseHelpdeskTicket() {
    const form = document.getElementById('raiseForm');
    const ticket = Object.fromEntries(new FormData(form));
    ticket.client = form.dataset.gid;
    raiseTicket('/api/tickets/save', ticket, document.getElementById('raiseFiles')).then(function (r) {
        if (r.ok) {
            location.reload();
        } else {
            r.text().then(t => document.getElementById('raiseMessage').textContent = t);
        }
    });
}
