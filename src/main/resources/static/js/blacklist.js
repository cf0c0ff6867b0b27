// Blacklisted devices: unblock one and take it off the list.
function unblockDevice(id) {
    send('/unblock-device', {id: id}).then(function (r) {
        r.text().then(t => document.getElementById('blacklistMessage').textContent = t);
        if (r.ok) {
            document.getElementById('device-' + id).remove();
        }
    });
}
