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

-- ---- calls and conferences (issue 7) ----

-- ---- notices, announcements, surveys, app messages (issue 8) ----
CREATE TABLE IF NOT EXISTS qihua_notice (ID INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0, sendUser TEXT DEFAULT '',
  sendname TEXT DEFAULT '', CreateTime TEXT DEFAULT '', Subject TEXT DEFAULT '', Summary TEXT DEFAULT '', content TEXT DEFAULT '',
  Type INTEGER DEFAULT 2, subtype INTEGER DEFAULT 0, recvdepartments TEXT DEFAULT '', recvusers TEXT DEFAULT '',
  RecvFlag INTEGER DEFAULT 0, SeeFlag INTEGER DEFAULT 0, SendFlag INTEGER DEFAULT 0, Deleted INTEGER DEFAULT 0,
  SendStatus INTEGER DEFAULT 0, Revoke INTEGER DEFAULT 0, URL TEXT DEFAULT '', localDocFile TEXT DEFAULT '',
  LocalPictureFile TEXT DEFAULT '', LocalRecordFile TEXT DEFAULT '', RevokeName TEXT DEFAULT '', place TEXT DEFAULT '',
  startTime TEXT DEFAULT '', stopTime TEXT DEFAULT '', answerTime TEXT DEFAULT '', draftflag INTEGER DEFAULT 0,
  endtoptime TEXT DEFAULT '', toptime TEXT DEFAULT '', istop INTEGER DEFAULT 0, isZan INTEGER DEFAULT 0,
  isHuifu INTEGER DEFAULT 0, isQueRen INTEGER DEFAULT 0, soundPath TEXT DEFAULT '', audioduration INTEGER DEFAULT 0,
  fwid INTEGER DEFAULT 0, ConfType INTEGER DEFAULT 0, ConfManager INTEGER DEFAULT 0, modifyid INTEGER DEFAULT 0);

-- ---- meetings, reminders, telephone notices (issue 9) ----
CREATE TABLE IF NOT EXISTS qihua_confsummary (id INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0,
  noticeid INTEGER DEFAULT 0, subject TEXT DEFAULT '', senduser TEXT DEFAULT '', sendName TEXT DEFAULT '',
  recvusers TEXT DEFAULT '', recvdepartments TEXT DEFAULT '', content TEXT DEFAULT '', draftflag INTEGER DEFAULT 0,
  SeeFlag INTEGER DEFAULT 0, localdocfile TEXT DEFAULT '', docfile TEXT DEFAULT '', SendFlag INTEGER DEFAULT 0,
  RecvFlag INTEGER DEFAULT 0, URL TEXT DEFAULT '', SendStatus INTEGER DEFAULT 0, Deleted INTEGER DEFAULT 0,
  joinTime TEXT DEFAULT '', JoinUser TEXT DEFAULT '', joinPlace TEXT DEFAULT '', curtime TEXT DEFAULT '',
  fwid INTEGER DEFAULT 0, ConfType INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_confnoticetype (typeId INTEGER PRIMARY KEY, typeName TEXT DEFAULT '', SortOrder INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_sendremind (ID INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0,
  NotifyId INTEGER DEFAULT 0, NotifyWho INTEGER DEFAULT 0, RemindType INTEGER DEFAULT 1, sendfail INTEGER DEFAULT 0,
  audioduration INTEGER DEFAULT 0, Subject TEXT DEFAULT '', StopTime TEXT DEFAULT '', CreateTime TEXT DEFAULT '',
  SendUser TEXT DEFAULT '', SendName TEXT DEFAULT '', RecvUsers TEXT DEFAULT '', audiofile TEXT DEFAULT '',
  Deleted INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_recvremind (ID INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0,
  NotifyId INTEGER DEFAULT 0, NotifyMethod INTEGER DEFAULT 1, RemindType INTEGER DEFAULT 1, SeeFlag INTEGER DEFAULT 0,
  audioduration INTEGER DEFAULT 0, Subject TEXT DEFAULT '', StopTime TEXT DEFAULT '', CreateTime TEXT DEFAULT '',
  SendUser TEXT DEFAULT '', SendName TEXT DEFAULT '', RecvUsers TEXT DEFAULT '', audiofile TEXT DEFAULT '',
  Deleted INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_reminddetail (ID INTEGER PRIMARY KEY AUTOINCREMENT, remindid INTEGER DEFAULT 0,
  slot INTEGER DEFAULT 0, starttime TEXT DEFAULT '', method INTEGER DEFAULT 1, member TEXT DEFAULT '',
  membercount INTEGER DEFAULT 0, endflag INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_telnotice (ID INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0,
  Subject TEXT DEFAULT '', StopTime TEXT DEFAULT '', CreateTime TEXT DEFAULT '', SendUser TEXT DEFAULT '',
  SendName TEXT DEFAULT '', RecvUsers TEXT DEFAULT '', audiofile TEXT DEFAULT '', audiosize INTEGER DEFAULT 0,
  audioduration INTEGER DEFAULT 0, NeedAnswer INTEGER DEFAULT 0, RepeatInteval INTEGER DEFAULT 0,
  RepeatTimes INTEGER DEFAULT 0, draftflag INTEGER DEFAULT 0, sendfail INTEGER DEFAULT 0, recvflag INTEGER DEFAULT 0,
  SendFlag INTEGER DEFAULT 0, SeeFlag INTEGER DEFAULT 0, EndFlag INTEGER DEFAULT 0, mychoide INTEGER DEFAULT 0,
  Joined TEXT DEFAULT '', NotJoin TEXT DEFAULT '', NotDecide TEXT DEFAULT '', Received TEXT DEFAULT '',
  NotReceive TEXT DEFAULT '', Deleted INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_telnoticereply (ID INTEGER PRIMARY KEY AUTOINCREMENT, telnoticeid INTEGER DEFAULT 0,
  SendUser TEXT DEFAULT '', SendContent TEXT DEFAULT '', CreateTime TEXT DEFAULT '', ReplyType INTEGER DEFAULT 0);

-- ---- office flows, collection, file cabinet (issue 10) ----

-- ---- background (issue 11) ----
