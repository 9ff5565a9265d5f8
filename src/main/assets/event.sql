CREATE TABLE welcome (eventID INTEGER, title TEXT, subtitle TEXT, venue TEXT, address TEXT, city TEXT, country TEXT, startDate TEXT, endDate TEXT, timezone TEXT, website TEXT, email TEXT, phone TEXT, twitter TEXT, welcomeText TEXT, loginMethod TEXT);
INSERT INTO welcome VALUES (1, 'Conference 2019', 'Two days of talks', 'Exhibition Centre', '1 Harbour Road', 'Dublin', 'Ireland', '2019-10-01', '2019-10-02', 'Europe/Dublin', 'http://localhost', 'info@example.com', '+353 1 555 0100', '@conf2019', 'Welcome to Conference 2019', 'email&password');

CREATE TABLE users (eventID INTEGER, userID INTEGER, title TEXT, userType TEXT, mobile TEXT, web TEXT, twitter TEXT, facebook TEXT, linkedin TEXT, chatJID TEXT, username TEXT, phone TEXT, jobTitle TEXT, delegateID INTEGER, bookAdd INTEGER, department TEXT, organisation TEXT, photo TEXT, company TEXT, about TEXT, email TEXT, country TEXT, firstName TEXT, lastName TEXT);
INSERT INTO users VALUES (1, 1, 'Ms', 'exhibitor', '+353 86 555 0101', 'www.acme.example', '@lhughes', 'fb.com/lhughes', 'linkedin.com/in/lhughes', 'user-1@localhost', 'lhughes', '+353 1 555 0101', 'Sales Manager', 2, 1, 'Sales', 'Acme Ltd', '', 'Acme Ltd', 'Runs the Acme stand', 'laura.hughes@example.com', 'Ireland', 'Laura', 'Hughes');
INSERT INTO users VALUES (1, 2, 'Mr', 'delegate', '+353 87 555 0102', 'www.oneill.example', '@soneill', 'fb.com/soneill', 'linkedin.com/in/soneill', 'user-2@localhost', 'soneill', '+353 1 555 0102', 'Engineer', 5, 0, 'Research', 'Shannon Labs', '', 'Shannon Labs', 'Builds sensors', 'sean.oneill@example.com', 'Ireland', 'Sean', 'O''Neill');
INSERT INTO users VALUES (1, 3, 'Dr', 'delegate', '+44 7700 900103', 'www.shah.example', '@pshah', 'fb.com/pshah', 'linkedin.com/in/pshah', 'user-3@localhost', 'pshah', '+44 20 7946 0103', 'Data Scientist', 4, 0, 'Analytics', 'Northwind', '', 'Northwind', 'Speaks on day two', 'priya.shah@example.com', 'United Kingdom', 'Priya', 'Shah');

CREATE TABLE pages (pageID INTEGER, eventID INTEGER, parentID INTEGER, title TEXT, subtitle TEXT, body TEXT, image TEXT, location TEXT, speakers TEXT, track TEXT, type TEXT, link TEXT, date TEXT, startTime TEXT, endTime TEXT, capacity INTEGER, colour TEXT, icon TEXT, hidden INTEGER, sortOrder INTEGER, room TEXT, level TEXT, tags TEXT, video TEXT, slides TEXT, updated TEXT, bookable INTEGER);
INSERT INTO pages VALUES (101, 1, 0, 'Opening keynote', '', 'The year ahead', '', 'Main hall', '3', 'Main', 'session', '', '2019-10-01', '2019-10-01 09:00:00', '2019-10-01 10:00:00', 500, '#1F4E79', '', 0, 1, 'Hall A', '0', 'keynote', '', '', '2019-09-01 12:00:00', 0);
INSERT INTO pages VALUES (102, 1, 0, 'Sensors at scale', '', 'Workshop', '', 'Room 2', '2', 'Tech', 'session', '', '2019-10-02', '2019-10-02 14:30:00', '2019-10-02 15:15:00', 40, '#2E7D32', '', 0, 2, 'Room 2', '1', 'workshop', '', '', '2019-09-01 12:00:00', 1);

CREATE TABLE agenda (userID INTEGER, sessionID INTEGER);
INSERT INTO agenda VALUES (1, 101), (1, 102), (2, 101), (2, 102), (3, 101), (3, 102);

CREATE TABLE allocated (eventID INTEGER, userID INTEGER);
INSERT INTO allocated VALUES (1, 1), (1, 2), (1, 3);
