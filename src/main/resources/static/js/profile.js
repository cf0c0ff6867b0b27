// Profile page: it shows the signed-in user and needs no behaviour of its own.
