-- Local database of the qihua client. The native library keeps these tables and fills them from the
-- server; the Java code reads them through QihuaJni.DBExecSql. One statement per ';'.

-- ---- directory: users, departments, phone-book copy ----
CREATE TABLE IF NOT EXISTS qihua_userinfo (UserID INTEGER PRIMARY KEY, Account TEXT, Name TEXT, Position TEXT DEFAULT '',
  user_icon TEXT DEFAULT '', user_bigicon TEXT DEFAULT '', Mobile TEXT DEFAULT '', Phone1 TEXT DEFAULT '', Phone2 TEXT DEFAULT '',
  Phone3 TEXT DEFAULT '', PhoneExt TEXT DEFAULT '', Email TEXT DEFAULT '', Address TEXT DEFAULT '', Areacode TEXT DEFAULT '',
  Gender INTEGER DEFAULT 0, CompID INTEGER DEFAULT 0, Birthday TEXT DEFAULT '', Postcode TEXT DEFAULT '', Note TEXT DEFAULT '',
  City TEXT DEFAULT '', CreateTime TEXT DEFAULT '', UpdateTime TEXT DEFAULT '', UserRole INTEGER DEFAULT 0,
  UserLevel INTEGER DEFAULT 0, UserSerial INTEGER DEFAULT 0, surname TEXT DEFAULT '', InitSpell TEXT DEFAULT '',
  FullSpell TEXT DEFAULT '', firstspell TEXT DEFAULT '', puDuty TEXT DEFAULT '', SeeFlag INTEGER DEFAULT 1,
  deleted INTEGER DEFAULT 0, userstate INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_department (DeptID INTEGER PRIMARY KEY, ParentID INTEGER DEFAULT 0, Deptname TEXT,
  SortOrder INTEGER DEFAULT 0, istop INTEGER DEFAULT 0, topTime TEXT DEFAULT '', Deleted INTEGER DEFAULT 0,
  SeeFlag INTEGER DEFAULT 1, Notes TEXT DEFAULT '', CompID INTEGER DEFAULT 0, Leader TEXT DEFAULT '',
  CreateTime INTEGER DEFAULT 0, Datetime INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_employees (UserID INTEGER, DeptID INTEGER, Position TEXT DEFAULT '', SeeFlag INTEGER DEFAULT 1,
  deleted INTEGER DEFAULT 0, SortOrder INTEGER DEFAULT 0, istop INTEGER DEFAULT 0, topTime TEXT DEFAULT '',
  PRIMARY KEY (UserID, DeptID));
CREATE TABLE IF NOT EXISTS Qihua_LocalCall (id TEXT, number TEXT, name TEXT, litter TEXT);

-- ---- lock-screen notices ----
CREATE TABLE IF NOT EXISTS Qihua_LocalNotication (ID INTEGER PRIMARY KEY AUTOINCREMENT, msgid INTEGER, type INTEGER,
  senduser TEXT, subject TEXT, senddate TEXT, gid INTEGER DEFAULT 0);

-- ---- news ----
CREATE TABLE IF NOT EXISTS qihua_newsinfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0, Type INTEGER DEFAULT 0,
  Subject TEXT DEFAULT '', Summary TEXT DEFAULT '', Senduser TEXT DEFAULT '', content TEXT DEFAULT '',
  recvdepartments TEXT DEFAULT '', recvusers TEXT DEFAULT '', toptime TEXT DEFAULT '', SendFlag INTEGER DEFAULT 0,
  SendStatus INTEGER DEFAULT 0, Revoke INTEGER DEFAULT 0, RevokeTime TEXT DEFAULT '', ApproveFlag INTEGER DEFAULT 0,
  AppvoreTime TEXT DEFAULT '', URL TEXT DEFAULT '', SeeFlag INTEGER DEFAULT 0, Deleted INTEGER DEFAULT 0,
  CreateTime TEXT DEFAULT '', PictureFile TEXT DEFAULT '', ReadTimes INTEGER DEFAULT 0, RecvFlag INTEGER DEFAULT 0,
  RejectReason TEXT DEFAULT '', istop INTEGER DEFAULT 0, endtoptime TEXT DEFAULT '', sendname TEXT DEFAULT '',
  revokename TEXT DEFAULT '', draftflag INTEGER DEFAULT 0, LocalPictureFile TEXT DEFAULT '', NeedPraise INTEGER DEFAULT 0,
  NeedAnswer INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_bannerinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT DEFAULT '', picture TEXT DEFAULT '',
  url TEXT DEFAULT '', createtime TEXT DEFAULT '', sortorder INTEGER DEFAULT 0);

-- ---- schedule ----
CREATE TABLE IF NOT EXISTS Qihua_schedule (ID INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0, SendUserID INTEGER DEFAULT 0,
  SendName TEXT DEFAULT '', Subject TEXT DEFAULT '', StartTime TEXT DEFAULT '', StopTime TEXT DEFAULT '',
  EndType INTEGER DEFAULT 0, CreateTime TEXT DEFAULT '', RepeatType INTEGER DEFAULT 0, RepeatText TEXT DEFAULT '',
  EndText TEXT DEFAULT '', RemindText TEXT DEFAULT '', RemindType INTEGER DEFAULT 0, SeeFlag INTEGER DEFAULT 0,
  SendFlag INTEGER DEFAULT 0, RecvFlag INTEGER DEFAULT 0, RevokeFlag INTEGER DEFAULT 0, RevokeTime TEXT DEFAULT '',
  Content TEXT DEFAULT '', SendStatus INTEGER DEFAULT 0, Deleted INTEGER DEFAULT 0, RecvUser TEXT DEFAULT '',
  RepeatLast INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS Qihua_schremind (ID INTEGER PRIMARY KEY AUTOINCREMENT, SchID INTEGER DEFAULT 0, ServID INTEGER DEFAULT 0,
  SendUserID INTEGER DEFAULT 0, RemindTime TEXT DEFAULT '', SendName TEXT DEFAULT '', SeeFlag INTEGER DEFAULT 0,
  Deleted INTEGER DEFAULT 0);

-- ---- contacts: call log (issue 4) ----

-- ---- account (issue 5) ----

-- ---- messaging (issue 6) ----
-- Chat messages, one row per message. account is the conversation: the peer of a one-to-one chat,
-- the group account of a group chat; service rows (isservice 1) are one per servicetype.
CREATE TABLE IF NOT EXISTS qihua_chat (ID INTEGER PRIMARY KEY AUTOINCREMENT, msgid INTEGER DEFAULT 0,
  sendtime TEXT DEFAULT '', crtime TEXT DEFAULT '', fromuser TEXT DEFAULT '', touser TEXT DEFAULT '',
  totype INTEGER DEFAULT 0, msgtype INTEGER DEFAULT 0, issend INTEGER DEFAULT 0, sendfail INTEGER DEFAULT 0,
  seeflag INTEGER DEFAULT 0, filesize INTEGER DEFAULT 0, deviceType INTEGER DEFAULT 2, content TEXT DEFAULT '',
  filepath TEXT DEFAULT '', localpath TEXT DEFAULT '', duration TEXT DEFAULT '0', MessageCont INTEGER DEFAULT 0,
  account TEXT DEFAULT '', unzipflag INTEGER DEFAULT 0, unzipurl TEXT DEFAULT '', isservice INTEGER DEFAULT 0,
  servicetype INTEGER DEFAULT 0, localsend INTEGER DEFAULT 0, imageSize TEXT DEFAULT '');
-- The last message shown in each conversation (getLastMsgId / updateLastMsgId).
CREATE TABLE IF NOT EXISTS qihua_conversation (account TEXT PRIMARY KEY, lastMsgId INTEGER DEFAULT 0);
-- Discussion groups the user is in; UserAccount is the UserID of the manager. GroupMode 1 is the
-- restricted mode, ForbidExit 1 keeps members from leaving, MsgShowType 1 receives without notice.
CREATE TABLE IF NOT EXISTS qihua_chatgroup (GroupID INTEGER PRIMARY KEY AUTOINCREMENT, GroupAccount TEXT UNIQUE,
  Groupname TEXT DEFAULT '', UserAccount INTEGER DEFAULT 0, Bulletin TEXT DEFAULT '', GroupMode INTEGER DEFAULT 0,
  ForbidExit INTEGER DEFAULT 0, MsgShowType INTEGER DEFAULT 0, CreateTime TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_chatgroup_member (GroupID INTEGER, UserID INTEGER, Account TEXT, SortOrder INTEGER DEFAULT 0,
  PRIMARY KEY (GroupID, UserID));
-- Common groups (常用组): the user's own lists of colleagues (isInCompany 0) and phone-book contacts (1).
CREATE TABLE IF NOT EXISTS qihua_comgroup (GroupID INTEGER PRIMARY KEY AUTOINCREMENT, Groupname TEXT DEFAULT '',
  CreateTime TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_comgroup_member (GroupID INTEGER, Account TEXT, Name TEXT DEFAULT '',
  isInCompany INTEGER DEFAULT 0, SortOrder INTEGER DEFAULT 0);

-- ---- calls and conferences (issue 7) ----

-- ---- notices, announcements, surveys, app messages (issue 8) ----

-- ---- meetings, reminders, telephone notices (issue 9) ----

-- ---- office flows, collection, file cabinet (issue 10) ----

-- ---- background (issue 11) ----
