-- Sample data shipped as assets/data.zip (data.sqlite), made at build time by sqlite3.
create table info(version real);
create table language(code text, label text, active integer);
create table topic(id integer primary key, title text, visible integer, sort integer, level integer, filename text, need_pay integer);
create table entry(id integer primary key, topic integer, level integer, position integer, title text, number text, need_pay integer, rating integer, tags text);
create table color(red integer, green integer, blue integer, red_dark integer, green_dark integer, blue_dark integer);

insert into info values (1.0);

insert into language values ('en', 'English', 1);
insert into language values ('ru', 'Russian', 1);

insert into topic values (3, 'C#', 1, 1, 0, 'https://forum.example/csharp', 0);
insert into topic values (11, 'SQL', 1, 2, 0, 'https://forum.example/sql', 1);

insert into entry values (1, 3, 0, 1, 'Strings', '1', 0, 5, 'string');
insert into entry values (2, 3, 1, 1, 'String format', '1.1', 0, 4, 'string,format');
insert into entry values (3, 3, 1, 2, 'Let and var', '1.2', 1, 3, 'var');
insert into entry values (4, 3, 0, 2, 'Loops', '2', 0, 2, '');
insert into entry values (5, 11, 0, 1, 'Select', '1', 0, 5, 'select');
insert into entry values (6, 11, 1, 1, 'Select with where', '1.1', 1, 4, 'select,where');
insert into entry values (7, 11, 1, 2, 'Join tables', '1.2', 1, 3, 'join');

insert into color values (0, 0, 0, 255, 255, 255);
insert into color values (0, 0, 255, 135, 206, 250);
