// Overview: counters, the live endpoint table and violation alerts. Pages without these elements are left alone.
(function () {
    ['connectedClients', 'clientCount', 'activePolicies', 'violationsToday'].forEach(function (id) {
        const el = document.getElementById(id);
        if (el) {
            send('/' + id).then(r => r.text()).then(t => el.textContent = t);
        }
    });

    const table = document.getElementById('endpointTable');
    if (table) {
        new EventSource('/Endpoint/stream').onmessage = function (event) {
            table.innerHTML = '';
            JSON.parse(event.data).forEach(function (c) {
                const row = table.insertRow();
                [c.hostname, c.ipAddress, c.osVersion, c.status, c.lastSeen].forEach(function (v) {
                    row.insertCell().textContent = v == null ? '' : v;
                });
            });
            send('/connectedClients').then(r => r.text()).then(t => document.getElementById('connectedClients').textContent = t);
            send('/clientCount').then(r => r.text()).then(t => document.getElementById('clientCount').textContent = t);
        };
    }

    const alerts = document.getElementById('violationAlerts');
    if (alerts) {
        new EventSource('/violation/stream').onmessage = function (event) {
            const alert = JSON.parse(event.data);
            const item = document.createElement('li');
            item.textContent = alert.type + ': ' + alert.violation + ' (' + alert.content + ')';
            alerts.prepend(item);
        };
    }
})();
