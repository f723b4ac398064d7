-- Schema of the RSF server database (MariaDB/MySQL), the tables and columns SqlDatabase uses.
-- Times are UTC. Safe to load again: tables and seed rows are only created when missing.

CREATE TABLE IF NOT EXISTS models (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  web_link TEXT,
  image MEDIUMBLOB NOT NULL  -- PNG, sent to clients in parts
);

CREATE TABLE IF NOT EXISTS model_identifications (
  id INT AUTO_INCREMENT PRIMARY KEY,
  model_id INT NOT NULL,
  category INT NOT NULL,  -- 1 TXT, 2 FW (regex), 3 ID (MachineId), 4 TAC (serial prefix)
  value VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS devices (
  id INT AUTO_INCREMENT PRIMARY KEY,
  serial VARCHAR(64) NOT NULL,
  firmware VARCHAR(255),
  hwuid INT,
  model_id INT,
  description TEXT,
  rsf_properties TEXT,
  lastlogin DATETIME NULL,
  lastlogout DATETIME NULL,
  created_at DATETIME,
  updated_at DATETIME,
  INDEX (serial)
);

CREATE TABLE IF NOT EXISTS tags (
  id INT AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255) NOT NULL UNIQUE,
  hidden BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS tag_devices (
  id INT AUTO_INCREMENT PRIMARY KEY,
  device_id INT NOT NULL,
  tag_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS tag_models (
  model_id INT NOT NULL,
  tag_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS tag_users (
  user_id INT NOT NULL,
  tag_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS users (
  id INT AUTO_INCREMENT PRIMARY KEY,
  login VARCHAR(255) NOT NULL UNIQUE,
  displayname VARCHAR(255),
  password VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS settings (
  name VARCHAR(64) PRIMARY KEY,
  value TEXT
);

CREATE TABLE IF NOT EXISTS reservations (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user_id INT NOT NULL,
  device_id INT NOT NULL,
  begins DATETIME NOT NULL,
  ends DATETIME NOT NULL
);

-- The default model (a new device that matches no rule gets it; its image is Unknown.png) and the tag of new
-- devices.
INSERT IGNORE INTO models (id, name, web_link, image) VALUES (1, 'Unknown', '',
  X'89504E470D0A1A0A0000000D4948445200000020000000200806000000737A7AF40000001A4944415478DAEDC101010000008220FFAF6E484001000000EF0610200001C9B5C3B10000000049454E44AE426082');
INSERT IGNORE INTO tags (id, title, hidden) VALUES (1, 'new', FALSE);
