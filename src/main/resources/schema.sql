-- The database that every connection names. A table prefix P has three tables: P__hits (one row a
-- binding site hit of matrix code `matrix` in region `gene`), P__matrix (the name of each matrix
-- code) and P__seq (the sequence of each region). A region's name starts with its Ensembl id.
CREATE DATABASE IF NOT EXISTS modulescanner;
USE modulescanner;
CREATE TABLE IF NOT EXISTS humanmouse26_human__hits (gene VARCHAR(255), startpos INT, endpos INT, score FLOAT, strand CHAR(1), matrix INT, INDEX (gene));
CREATE TABLE IF NOT EXISTS humanmouse26_human__matrix (code INT, name VARCHAR(255));
CREATE TABLE IF NOT EXISTS humanmouse26_human__seq (gene VARCHAR(255), sequence TEXT);
CREATE TABLE IF NOT EXISTS humanmouse26_human_masked__hits (gene VARCHAR(255), startpos INT, endpos INT, score FLOAT, strand CHAR(1), matrix INT, INDEX (gene));
CREATE TABLE IF NOT EXISTS humanmouse26_human_masked__matrix (code INT, name VARCHAR(255));
CREATE TABLE IF NOT EXISTS humanmouse26_human_masked__seq (gene VARCHAR(255), sequence TEXT);
