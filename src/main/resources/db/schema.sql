-- The app's user database (NeonDbClient). Passwords are stored as SHA-256 hex.
CREATE TABLE users (
    id SERIAL PRIMARY KEY,
    username TEXT NOT NULL UNIQUE,
    password_hash TEXT NOT NULL,
    email TEXT,
    name TEXT,
    image TEXT,
    is_vip BOOLEAN NOT NULL DEFAULT FALSE,
    subscription_status TEXT,
    subscription_end_date TEXT,
    subscription_plan TEXT
);

CREATE TABLE daily_top10 (
    day DATE NOT NULL DEFAULT CURRENT_DATE,
    rank INT NOT NULL,
    tmdb_id INT NOT NULL,
    media_type TEXT NOT NULL,
    title TEXT NOT NULL,
    poster_path TEXT,
    backdrop_path TEXT,
    overview TEXT,
    vote_average DOUBLE PRECISION NOT NULL DEFAULT 0,
    popularity DOUBLE PRECISION NOT NULL DEFAULT 0,
    PRIMARY KEY (day, rank)
);

CREATE TABLE watch_progress (
    user_id INT NOT NULL REFERENCES users (id) ON DELETE CASCADE,
    tmdb_id INT NOT NULL,
    media_type TEXT NOT NULL,
    title TEXT NOT NULL,
    poster_path TEXT,
    backdrop_path TEXT,
    overview TEXT,
    vote_average DOUBLE PRECISION NOT NULL DEFAULT 0,
    popularity DOUBLE PRECISION NOT NULL DEFAULT 0,
    season INT,
    episode INT,
    position_seconds INT NOT NULL DEFAULT 0,
    duration_seconds INT NOT NULL DEFAULT 0,
    updated_at TIMESTAMPTZ NOT NULL DEFAULT now(),
    PRIMARY KEY (user_id, tmdb_id, media_type)
);

CREATE TABLE my_list (
    user_id INT NOT NULL REFERENCES users (id) ON DELETE CASCADE,
    tmdb_id INT NOT NULL,
    media_type TEXT NOT NULL,
    title TEXT NOT NULL,
    poster_path TEXT,
    backdrop_path TEXT,
    overview TEXT,
    vote_average DOUBLE PRECISION NOT NULL DEFAULT 0,
    popularity DOUBLE PRECISION NOT NULL DEFAULT 0,
    added_at TIMESTAMPTZ NOT NULL DEFAULT now(),
    PRIMARY KEY (user_id, tmdb_id, media_type)
);
