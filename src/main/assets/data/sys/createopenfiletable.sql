create table OpenFileCaches(uid INTEGER primary key autoincrement,url nvarchar(512),openfilename nvarchar(512),updatetime INTEGER)
