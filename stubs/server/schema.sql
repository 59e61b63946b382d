-- Schema of the backend stand-in (stubs/server): users, rooms and their messages, and the AMs
-- left on the map (messages of type 2).
CREATE TABLE users (
    id SERIAL PRIMARY KEY,
    mail TEXT NOT NULL UNIQUE,
    login TEXT NOT NULL CONSTRAINT login_unique UNIQUE,
    password TEXT NOT NULL,
    last_name TEXT,
    first_name TEXT,
    longitude REAL,
    latitude REAL,
    avatar TEXT,
    date TIMESTAMP NOT NULL DEFAULT now(),
    gcm_regid TEXT,
    id_room INTEGER
);

CREATE TABLE rooms (
    id SERIAL PRIMARY KEY,
    name TEXT NOT NULL,
    id_user INTEGER REFERENCES users (id),
    area REAL NOT NULL,          -- metres
    longitude REAL,
    latitude REAL,
    max_users INTEGER NOT NULL,  -- 0 = unlimited
    date TIMESTAMP NOT NULL DEFAULT now()
);

-- type 1: message of room id_room; type 2: AM, with its reach (km) and duration (hours)
CREATE TABLE messages (
    id SERIAL PRIMARY KEY,
    message TEXT NOT NULL,
    scope REAL,
    duration INTEGER,
    longitude REAL,
    latitude REAL,
    id_sender INTEGER REFERENCES users (id),
    type INTEGER NOT NULL,
    id_room INTEGER REFERENCES rooms (id),
    date TIMESTAMP NOT NULL DEFAULT now()
);

-- Room 1 holds the users who are in no room yet (sign-up puts new users in room 1). It has no
-- position, so it is around no one.
INSERT INTO rooms (name, area, max_users) VALUES ('', 0, 0);
