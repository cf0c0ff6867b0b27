-- Seed data, safe to run at every start. No subscription rows: the subscription comes from the activation server.
INSERT INTO core.master_roles (id, role_name, gid) VALUES (1, 'ADMIN', 'f65131bf-0f60-47e8-aa6f-75bc2794d2b3') ON CONFLICT DO NOTHING;
-- admin@dlp.local / admin123
INSERT INTO core.users (id, gid, first_name, last_name, email, password, locked, role_id)
VALUES (1, '3a672939-1f08-474f-83fa-36543c12721a', 'Admin', 'User', 'admin@dlp.local',
        '$2a$10$yoSPAMNj8RojKGrStYMji.BDDQ8ohc5vFpbQoLcjgCi821wNYR5jy', false, 1) ON CONFLICT DO NOTHING;
INSERT INTO core.clients (client_id, gid, client_name, email, is_active)
VALUES (1, '159d02e5-e1e0-4c06-8d68-4c7d713004cf', 'Default Client', 'client@dlp.local', true) ON CONFLICT DO NOTHING;
INSERT INTO core.severity_levels (id, code) VALUES (1, 'LOW'), (2, 'MEDIUM'), (3, 'HIGH'), (4, 'CRITICAL') ON CONFLICT DO NOTHING;
INSERT INTO core.activity_type (id, code, description, is_active, severity_id)
VALUES (1, 'KEYWORD', 'Sensitive keyword violation', true, 3),
       (2, 'PORT', 'Port policy violation', true, 3),
       (3, 'APPLICATION', 'Application control violation', true, 3),
       (4, 'URL', 'Blocked URL violation', true, 3) ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('core.master_roles', 'id'), (SELECT MAX(id) FROM core.master_roles));
SELECT setval(pg_get_serial_sequence('core.users', 'id'), (SELECT MAX(id) FROM core.users));
SELECT setval(pg_get_serial_sequence('core.clients', 'client_id'), (SELECT MAX(client_id) FROM core.clients));
SELECT setval(pg_get_serial_sequence('core.severity_levels', 'id'), (SELECT MAX(id) FROM core.severity_levels));
SELECT setval(pg_get_serial_sequence('core.activity_type', 'id'), (SELECT MAX(id) FROM core.activity_type));
