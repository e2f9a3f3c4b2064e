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

-- ---- contacts: call log ----
-- calluser: the peer's account, or the number for a phone contact. Outcall 1 outgoing, 0 incoming.
-- topstn 0 network call, 1 phone call. status: for phone calls the CallLog.Calls type.
CREATE TABLE IF NOT EXISTS qihua_call (ID INTEGER PRIMARY KEY AUTOINCREMENT, calluser TEXT DEFAULT '', callname TEXT DEFAULT '',
  callnumber TEXT DEFAULT '', calltime TEXT DEFAULT '', duration INTEGER DEFAULT 0, status INTEGER DEFAULT 0,
  Outcall INTEGER DEFAULT 1, videoflag INTEGER DEFAULT 0, topstn INTEGER DEFAULT 1);

-- ---- account ----
CREATE TABLE IF NOT EXISTS qihua_device (DeviceID TEXT PRIMARY KEY, DevType INTEGER DEFAULT 2, MBrand TEXT DEFAULT '',
  MModel TEXT DEFAULT '', MClientV TEXT DEFAULT '', PClientV TEXT DEFAULT '', PWinInfo TEXT DEFAULT '',
  LoginTime TEXT DEFAULT '', ISBlack INTEGER DEFAULT 0);

-- ---- messaging ----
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

-- ---- calls and conferences ----
CREATE TABLE IF NOT EXISTS qihua_meeting (ID INTEGER PRIMARY KEY AUTOINCREMENT, ConfTermId TEXT DEFAULT '', Subject TEXT DEFAULT '',
  Sponsor TEXT DEFAULT '', CreateTime TEXT DEFAULT '', EndFlag INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_meeting_member (ID INTEGER PRIMARY KEY AUTOINCREMENT, MeetingID INTEGER, Account TEXT DEFAULT '',
  name TEXT DEFAULT '', moble TEXT DEFAULT '', isincompany INTEGER DEFAULT 0);

-- ---- notices, announcements, surveys, app messages ----
-- Notices (Type 2; subtype 0 plain, 1 meeting, 2 activity), announcements (Type 0) and surveys (Type 1).
-- SendFlag 1 = written by me (SendStatus 0 delivered, 1 not delivered; draftflag 1 = draft), RecvFlag 1 =
-- received. LocalPictureFile and localDocFile hold comma-separated local paths.
CREATE TABLE IF NOT EXISTS qihua_notice (ID INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0,
  sendUser TEXT DEFAULT '', sendname TEXT DEFAULT '', CreateTime TEXT DEFAULT '', Subject TEXT DEFAULT '',
  Summary TEXT DEFAULT '', content TEXT DEFAULT '', Type INTEGER DEFAULT 2, subtype INTEGER DEFAULT 0,
  recvdepartments TEXT DEFAULT '', recvusers TEXT DEFAULT '', RecvFlag INTEGER DEFAULT 0, SeeFlag INTEGER DEFAULT 0,
  SendFlag INTEGER DEFAULT 0, Deleted INTEGER DEFAULT 0, SendStatus INTEGER DEFAULT 0, Revoke INTEGER DEFAULT 0,
  URL TEXT DEFAULT '', localDocFile TEXT DEFAULT '', LocalPictureFile TEXT DEFAULT '', LocalRecordFile TEXT DEFAULT '',
  RevokeName TEXT DEFAULT '', place TEXT DEFAULT '', startTime TEXT DEFAULT '', stopTime TEXT DEFAULT '',
  answerTime TEXT DEFAULT '', draftflag INTEGER DEFAULT 0, endtoptime TEXT DEFAULT '', toptime TEXT DEFAULT '',
  istop INTEGER DEFAULT 0, isZan INTEGER DEFAULT 0, isHuifu INTEGER DEFAULT 0, isQueRen INTEGER DEFAULT 0,
  soundPath TEXT DEFAULT '', audioduration INTEGER DEFAULT 0, fwid INTEGER DEFAULT 0, ConfType INTEGER DEFAULT 0,
  ConfManager INTEGER DEFAULT 0, modifyid INTEGER DEFAULT 0);
-- Application messages: servtype 1 news to approve, 2 news approved, 3 news rejected, 4/5/6 meeting leave
-- request/approved/rejected; relationid = ServID of the related notice; ExtData = the detail page.
CREATE TABLE IF NOT EXISTS qihua_appmessage (ID INTEGER PRIMARY KEY AUTOINCREMENT, servtype INTEGER DEFAULT 0,
  msgdesc TEXT DEFAULT '', msgtime TEXT DEFAULT '', relationid INTEGER DEFAULT 0, SeeFlag INTEGER DEFAULT 0,
  ExtData TEXT DEFAULT '');
-- News channels (qihua_newsinfo.Type = NewsBarID) and the ally showcase (盟友风采).
CREATE TABLE IF NOT EXISTS qihua_newsbar (NewsBarID INTEGER PRIMARY KEY, NewsBarName TEXT DEFAULT '',
  SortOrder INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_usershow (ID INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT DEFAULT '',
  compname TEXT DEFAULT '', duty TEXT DEFAULT '', industryname TEXT DEFAULT '', pictrue TEXT DEFAULT '',
  url TEXT DEFAULT '');

-- ---- meetings, reminders, telephone notices ----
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

-- ---- office flows, collection, file cabinet ----
CREATE TABLE IF NOT EXISTS qihua_flow (ID INTEGER PRIMARY KEY AUTOINCREMENT, servID INTEGER DEFAULT 0, flowtype INTEGER DEFAULT 0,
  sendUser INTEGER DEFAULT 0, sendname TEXT DEFAULT '', draftFlag INTEGER DEFAULT 0, recvFlag INTEGER DEFAULT 0,
  seeFlag INTEGER DEFAULT 0, localDocFile TEXT DEFAULT '', sendFlag INTEGER DEFAULT 0, handleflag INTEGER DEFAULT 0,
  handletext TEXT DEFAULT '', handlestate INTEGER DEFAULT 0, prompttext TEXT DEFAULT '', crtime TEXT DEFAULT '',
  deleted INTEGER DEFAULT 0, sendStatus INTEGER DEFAULT 0, revoke INTEGER DEFAULT 0, revokeTime TEXT DEFAULT '',
  revokeName TEXT DEFAULT '', useCarType INTEGER DEFAULT 0, updatetime TEXT DEFAULT '', reason TEXT DEFAULT '',
  sealType INTEGER DEFAULT 0, approvalUsers TEXT DEFAULT '', exeuser TEXT DEFAULT '', startTime TEXT DEFAULT '',
  endTime TEXT DEFAULT '', sealCount INTEGER DEFAULT 0, fromPlace TEXT DEFAULT '', toPlace TEXT DEFAULT '',
  driverMan TEXT DEFAULT '', passPlace TEXT DEFAULT '', isFast INTEGER DEFAULT 0, docfile TEXT DEFAULT '',
  personCount INTEGER DEFAULT 0, approvflag INTEGER DEFAULT 0, canceldesc TEXT DEFAULT '', handleFinish INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_flowhandle (id INTEGER PRIMARY KEY AUTOINCREMENT, flowID INTEGER, userid INTEGER,
  crtime TEXT DEFAULT '', state INTEGER DEFAULT 0, content TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_flowapproval (flowID INTEGER, userid INTEGER, state INTEGER DEFAULT 0, content TEXT DEFAULT '',
  crtime TEXT DEFAULT '', PRIMARY KEY (flowID, userid));
CREATE TABLE IF NOT EXISTS qihua_flowtext (msgID INTEGER PRIMARY KEY AUTOINCREMENT, flowID INTEGER, userID INTEGER,
  content TEXT DEFAULT '', crtime TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_flowtype (flowtype INTEGER, subtype INTEGER, name TEXT DEFAULT '', PRIMARY KEY (flowtype, subtype));
CREATE TABLE IF NOT EXISTS qihua_flowconfig (flowtype INTEGER PRIMARY KEY, url TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_car (carNumber TEXT PRIMARY KEY, carType INTEGER DEFAULT 0, carState INTEGER DEFAULT 1,
  carBrand TEXT DEFAULT '', carModel TEXT DEFAULT '', kmValue INTEGER DEFAULT 0, cardesc TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_driver (userid INTEGER PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qihua_carlimit (id INTEGER PRIMARY KEY, content TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_approvemsg (ID INTEGER PRIMARY KEY AUTOINCREMENT, LocalID INTEGER DEFAULT 0, ServID INTEGER DEFAULT 0,
  servtype INTEGER DEFAULT 0, State INTEGER DEFAULT 0, fromuser INTEGER DEFAULT 0, fromname TEXT DEFAULT '',
  msgdesc TEXT DEFAULT '', msgtime TEXT DEFAULT '', Reason TEXT DEFAULT '', ExtData TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_collection (id INTEGER PRIMARY KEY, type INTEGER DEFAULT 0, subject TEXT DEFAULT '',
  content TEXT DEFAULT '', peeruser TEXT DEFAULT '', peername TEXT DEFAULT '', relationid INTEGER DEFAULT 0,
  relationacc TEXT DEFAULT '', picturefile TEXT DEFAULT '', filepath TEXT DEFAULT '', filesize INTEGER DEFAULT 0,
  duration TEXT DEFAULT '', createtime TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_fileclass (id INTEGER PRIMARY KEY, parentid INTEGER DEFAULT 0, fileclass INTEGER DEFAULT 0,
  subject TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_companyfile (id INTEGER PRIMARY KEY, fileclass INTEGER DEFAULT 0, subject TEXT DEFAULT '',
  filename TEXT DEFAULT '', filepath TEXT DEFAULT '', localpath TEXT DEFAULT '', sendname TEXT DEFAULT '',
  createtime TEXT DEFAULT '');

-- ---- background ----
