-- Seed data for the app's database (start command and tests). Passwords: demo/criaflix123,
-- free/free123, expira/expira123.
INSERT INTO users (username, password_hash, email, name, image, is_vip, subscription_status, subscription_end_date, subscription_plan) VALUES
  ('demo', encode(sha256(convert_to('criaflix123', 'UTF8')), 'hex'), 'demo@criaflix.example', 'Demo CriaFlix', NULL, TRUE, 'active',
   to_char((now() + interval '30 days') AT TIME ZONE 'UTC', 'YYYY-MM-DD"T"HH24:MI:SS"Z"'), 'VIP Mensal'),
  ('free', encode(sha256(convert_to('free123', 'UTF8')), 'hex'), 'free@criaflix.example', 'Conta Grátis', NULL, FALSE, NULL, NULL, 'Free'),
  ('expira', encode(sha256(convert_to('expira123', 'UTF8')), 'hex'), 'expira@criaflix.example', 'Assinante Expirando', NULL, TRUE, 'active',
   to_char((now() + interval '30 hours') AT TIME ZONE 'UTC', 'YYYY-MM-DD"T"HH24:MI:SS"Z"'), 'VIP Mensal');

INSERT INTO daily_top10 (day, rank, tmdb_id, media_type, title, poster_path, backdrop_path, overview, vote_average, popularity) VALUES
  (CURRENT_DATE, 1, 2003, 'tv', 'Reino das Águas', '/p2003.png', '/b2003.png', 'Sinopse de Reino das Águas.', 9.4, 310.6),
  (CURRENT_DATE, 2, 1035, 'movie', 'O Quarto Escuro', '/p1035.png', '/b1035.png', 'Sinopse de O Quarto Escuro.', 8.7, 341.4),
  (CURRENT_DATE, 3, 3003, 'tv', 'Guerreiros do Sol Nascente', '/p3003.png', '/b3003.png', 'Sinopse de Guerreiros do Sol Nascente.', 8.7, 259.6),
  (CURRENT_DATE, 4, 1002, 'movie', 'Amor em Lisboa', '/p1002.png', '/b1002.png', 'Sinopse de Amor em Lisboa.', 6.3, 164.7),
  (CURRENT_DATE, 5, 2005, 'tv', 'Mistérios de Minas', '/p2005.png', '/b2005.png', 'Sinopse de Mistérios de Minas.', 9.0, 287.5),
  (CURRENT_DATE, 6, 1011, 'movie', 'O Grande Assalto', '/p1011.png', '/b1011.png', 'Sinopse de O Grande Assalto.', 9.0, 294.9),
  (CURRENT_DATE, 7, 1020, 'movie', 'O Herdeiro', '/p1020.png', '/b1020.png', 'Sinopse de O Herdeiro.', 7.2, 124.4),
  (CURRENT_DATE, 8, 2001, 'tv', 'Hospital Central', '/p2001.png', '/b2001.png', 'Sinopse de Hospital Central.', 6.0, 40.0),
  (CURRENT_DATE, 9, 1001, 'movie', 'A Última Fronteira', '/p1001.png', '/b1001.png', 'Sinopse de A Última Fronteira.', 5.0, 50.0),
  (CURRENT_DATE, 10, 3001, 'tv', 'Lâmina do Vento', '/p3001.png', '/b3001.png', 'Sinopse de Lâmina do Vento.', 6.5, 45.0);

INSERT INTO watch_progress (user_id, tmdb_id, media_type, title, poster_path, backdrop_path, overview, vote_average, popularity, season, episode, position_seconds, duration_seconds, updated_at) VALUES
  ((SELECT id FROM users WHERE username = 'demo'), 1002, 'movie', 'Amor em Lisboa', '/p1002.png', '/b1002.png', 'Sinopse de Amor em Lisboa.', 6.3, 164.7, NULL, NULL, 2700, 5400, now() - interval '1 hour'),
  ((SELECT id FROM users WHERE username = 'demo'), 2001, 'tv', 'Hospital Central', '/p2001.png', '/b2001.png', 'Sinopse de Hospital Central.', 6.0, 40.0, 1, 2, 300, 2520, now() - interval '2 hours');

INSERT INTO my_list (user_id, tmdb_id, media_type, title, poster_path, backdrop_path, overview, vote_average, popularity) VALUES
  ((SELECT id FROM users WHERE username = 'demo'), 2005, 'tv', 'Mistérios de Minas', '/p2005.png', '/b2005.png', 'Sinopse de Mistérios de Minas.', 9.0, 287.5);
