create table ImgInfoCacheTab(uid INTEGER primary key autoincrement,url nvarchar(256),cachefilename nvarchar(256),updatetime nvarchar(50))
