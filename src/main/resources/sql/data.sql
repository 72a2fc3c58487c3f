-- The first data set. The admin logs in as admin / admin888 (initPassword is a123456).

insert into ba_organization (fid, fname, ffull_name, ftype, fparent_id, forg_id, fcode, forderby) values
  ('org-root', '示例机构', '示例机构', '1', '-1', 'org-root', '1001', 1),
  ('dept-office', '办公室', '办公室', '2', 'org-root', 'org-root', '10011001', 1);
insert into ba_treecode_sequence (name, current_code, parent) values ('organization1001', '10011001', '1001');

insert into ba_user (fid, fuser_name, freal_name, fphone, femail, fpassword, fis_active, forg_id, fdept_id, fuser_type, forderby, fcreate_time) values
  ('admin', 'admin', '管理员', '13800000000', 'admin@example.org', md5('admin888'), '1', 'org-root', 'dept-office', 999, 1, now());

insert into ba_role (fid, fname, fdescription, fcode, forg_id, ftype, forderby) values
  ('1', '代表', '默认角色', 'deputy', null, '1', 1),
  ('2', '超级管理员', '超级管理员', 'super', null, '999', 2),
  ('3', '管理员', '管理员', 'admin', null, '1', 3),
  ('4', '普通用户', '普通用户', 'user', null, '1', 4),
  ('5', '访客', '访客', 'guest', null, '1', 5);
insert into ba_user_role (id, user_id, role_id) values ('ur-admin', 'admin', '2');

-- menus: the root '0', then one row per screen (type 菜单, with its url)
insert into ba_menu (fid, fparent_id, fname, ftype, furl, fprevilege_code, flevel_ids, flevel_place, fneed_previlege, fis_inheritable, forder_index) values
  ('0', null, '菜单', '菜单', null, null, '', '', 0, 1, 0),
  ('m-system', '0', '系统管理', '菜单', null, 'system', '/0', '/菜单', 1, 1, 1);

insert into ba_log_type (id, name) values
  ('1', '组织'), ('2', '用户'), ('3', '文件通知'), ('4', '部门机构'), ('5', '代表'), ('6', '字典'), ('7', '术语'),
  ('8', '代表组'), ('9', '群众接待'), ('10', '在线学习'), ('11', '履职活动'), ('12', '述职活动'), ('13', '用户登录'),
  ('14', '短信息发送'), ('16', '系统通知'), ('17', '意见反馈');

-- questionnaires: the admin screen; questions, records and statistics open from it per questionnaire
insert into ba_menu (fid, fparent_id, fname, ftype, furl, fprevilege_code, flevel_ids, flevel_place, fneed_previlege, fis_inheritable, forder_index) values
  ('m-questionnaire', '0', '问卷调查', '菜单', null, 'questionnaire', '/0', '/菜单', 1, 1, 7),
  ('m-questionnaire-list', 'm-questionnaire', '问卷管理', '菜单', '/system/baquestionnaireback/baquestionnaire.html', 'questionnaire:list', '/0/m-questionnaire', '/菜单/问卷调查', 1, 1, 1);

-- menus and permissions, logs, IP whitelist, system parameters, system info: one screen each under 系统管理;
-- the 功能 rows carry the privilege codes that guard the write buttons of their screen (rolePrevilege)
insert into ba_menu (fid, fparent_id, fname, ftype, furl, fprevilege_code, flevel_ids, flevel_place, fneed_previlege, fis_inheritable, forder_index) values
  ('m-cfg-menu', 'm-system', '菜单管理', '菜单', '/system/menu', 'menu', '/0/m-system', '/菜单/系统管理', 1, 1, 60),
  ('m-cfg-menu-edit', 'm-cfg-menu', '编辑菜单', '功能', null, 'menu-edit', '/0/m-system/m-cfg-menu', '/菜单/系统管理/菜单管理', 1, 1, 1),
  ('m-cfg-grant', 'm-system', '菜单权限', '菜单', '/system/menu/roleMenuSet.html', 'grant', '/0/m-system', '/菜单/系统管理', 1, 1, 61),
  ('m-cfg-grant-edit', 'm-cfg-grant', '保存权限', '功能', null, 'grant-edit', '/0/m-system/m-cfg-grant', '/菜单/系统管理/菜单权限', 1, 1, 1),
  ('m-cfg-log', 'm-system', '日志查询', '菜单', '/system/log', 'log', '/0/m-system', '/菜单/系统管理', 1, 1, 62),
  ('m-cfg-iplimit', 'm-system', 'IP白名单', '菜单', '/system/IPlimit', 'iplimit', '/0/m-system', '/菜单/系统管理', 1, 1, 63),
  ('m-cfg-iplimit-edit', 'm-cfg-iplimit', '编辑IP白名单', '功能', null, 'iplimit-edit', '/0/m-system/m-cfg-iplimit', '/菜单/系统管理/IP白名单', 1, 1, 1),
  ('m-cfg-param', 'm-system', '系统参数', '菜单', '/system/systemParam', 'param', '/0/m-system', '/菜单/系统管理', 1, 1, 64),
  ('m-cfg-param-edit', 'm-cfg-param', '编辑系统参数', '功能', null, 'param-edit', '/0/m-system/m-cfg-param', '/菜单/系统管理/系统参数', 1, 1, 1),
  ('m-cfg-info', 'm-system', '系统信息', '菜单', '/system/info', 'sysinfo', '/0/m-system', '/菜单/系统管理', 1, 1, 65);

-- votes: the group 投票管理 with its admin screens and the public vote page
insert into ba_menu (fid, fparent_id, fname, ftype, furl, fprevilege_code, flevel_ids, flevel_place, fneed_previlege, fis_inheritable, forder_index) values
  ('m-vote', '0', '投票管理', '菜单', null, null, '/0', '/菜单', 1, 1, 9),
  ('m-vote-home', 'm-vote', '投票首页', '菜单', '/system/voteBack/vote.do', null, '/0/m-vote', '/菜单/投票管理', 1, 1, 1),
  ('m-vote-list', 'm-vote', '投票列表', '菜单', '/system/voteBack/vote/list.html', null, '/0/m-vote', '/菜单/投票管理', 1, 1, 2),
  ('m-vote-add', 'm-vote', '新建投票', '菜单', '/system/voteBack/vote/addForm.html', null, '/0/m-vote', '/菜单/投票管理', 1, 1, 3),
  ('m-vote-history', 'm-vote', '投票记录', '菜单', '/system/voteBack/voteHistory/list.do', null, '/0/m-vote', '/菜单/投票管理', 1, 1, 4),
  ('m-vote-actor', 'm-vote', '投票者', '菜单', '/system/voteBack/voteActor/list.do', null, '/0/m-vote', '/菜单/投票管理', 1, 1, 5),
  ('m-vote-analysis', 'm-vote', '投票分析', '菜单', '/system/voteBack/analysis/list.do', null, '/0/m-vote', '/菜单/投票管理', 1, 1, 6),
  ('m-vote-type', 'm-vote', '投票类型', '菜单', '/system/voteBack/voteType/list.html', null, '/0/m-vote', '/菜单/投票管理', 1, 1, 7),
  ('m-vote-front', 'm-vote', '前台投票', '菜单', '/ba/vote/index', null, '/0/m-vote', '/菜单/投票管理', 1, 1, 8);

-- organisation administration: organisations, departments, users, super users, roles, user groups
insert into ba_menu (fid, fparent_id, fname, ftype, furl, fprevilege_code, flevel_ids, flevel_place, fneed_previlege, fis_inheritable, forder_index) values
  ('m-org', '0', '组织机构', '菜单', null, null, '/0', '/菜单', 1, 1, 2),
  ('m-org-org', 'm-org', '机构管理', '菜单', '/system/organization', null, '/0/m-org', '/菜单/组织机构', 1, 1, 1),
  ('m-org-dept', 'm-org', '部门管理', '菜单', '/system/department', null, '/0/m-org', '/菜单/组织机构', 1, 1, 2),
  ('m-org-office', 'm-org', '科室管理', '菜单', '/system/department/office', null, '/0/m-org', '/菜单/组织机构', 1, 1, 3),
  ('m-org-user', 'm-org', '全部用户', '菜单', '/system/user', null, '/0/m-org', '/菜单/组织机构', 1, 1, 4),
  ('m-org-usermanage', 'm-org', '部门人员', '菜单', '/system/user/manage', null, '/0/m-org', '/菜单/组织机构', 1, 1, 5),
  ('m-org-super', 'm-org', '超级用户', '菜单', '/system/user/super/manage', null, '/0/m-org', '/菜单/组织机构', 1, 1, 6),
  ('m-org-role', 'm-org', '角色管理', '菜单', '/system/role', null, '/0/m-org', '/菜单/组织机构', 1, 1, 7),
  ('m-org-userrole', 'm-org', '角色用户', '菜单', '/system/userrole', null, '/0/m-org', '/菜单/组织机构', 1, 1, 8),
  ('m-org-usergroup', 'm-org', '用户组', '菜单', '/system/userGroup/userGroup.html', null, '/0/m-org', '/菜单/组织机构', 1, 1, 9);

-- files, dictionaries, app packages: their screens, and the Android row of the public download page
insert into ba_menu (fid, fparent_id, fname, ftype, furl, fprevilege_code, flevel_ids, flevel_place, fneed_previlege, fis_inheritable, forder_index) values
  ('m-files-dict-type', 'm-system', '字典类型', '菜单', '/system/dictionaryType/index', 'dictionaryType', '/0/m-system', '/菜单/系统管理', 1, 1, 40),
  ('m-files-dict', 'm-system', '字典值', '菜单', '/system/dictionary', 'dictionary', '/0/m-system', '/菜单/系统管理', 1, 1, 41),
  ('m-files-os', 'm-system', '操作系统', '菜单', '/system/baos/list.html', 'baos', '/0/m-system', '/菜单/系统管理', 1, 1, 42),
  ('m-files-apk', 'm-system', '安装包', '菜单', '/system/baosapk/list.html', 'baosapk', '/0/m-system', '/菜单/系统管理', 1, 1, 43),
  ('m-files-upload', 'm-system', '文件上传', '菜单', '/file', 'file', '/0/m-system', '/菜单/系统管理', 1, 1, 44);
insert into ba_os_apk (id, os_name, os_value, apk_id, apk_name, description) values
  ('os-android', 'Android', 'android', null, null, '安卓手机客户端');

-- accounts: online users and the SMS gateway check under 系统管理
insert into ba_menu (fid, fparent_id, fname, ftype, furl, fprevilege_code, flevel_ids, flevel_place, fneed_previlege, fis_inheritable, forder_index) values
  ('m-auth-online', 'm-system', '在线用户', '菜单', '/system/user/onlineuserlist', 'onlineuser', '/0/m-system', '/菜单/系统管理', 1, 1, 40),
  ('m-auth-smscheck', 'm-system', '短信网关检测', '菜单', '/system/user/smssendvalite', 'smscheck', '/0/m-system', '/菜单/系统管理', 1, 1, 41);

-- notifications, feedback, error log: their screens under 系统管理
insert into ba_menu (fid, fparent_id, fname, ftype, furl, fprevilege_code, flevel_ids, flevel_place, fneed_previlege, fis_inheritable, forder_index) values
  ('m-ntf-notification', 'm-system', '系统通知', '菜单', '/system/notification', null, '/0/m-system', '/菜单/系统管理', 1, 1, 61),
  ('m-ntf-user', 'm-system', '我的通知', '菜单', '/system/notification/user', null, '/0/m-system', '/菜单/系统管理', 1, 1, 62),
  ('m-ntf-feedback', 'm-system', '意见反馈', '菜单', '/system/feedback', null, '/0/m-system', '/菜单/系统管理', 1, 1, 63),
  ('m-ntf-errorlog', 'm-system', '错误日志', '菜单', '/system/baerrorlog', null, '/0/m-system', '/菜单/系统管理', 1, 1, 64);

-- exams: subjects, questions, taking an exam, grading, analysis
insert into ba_menu (fid, fparent_id, fname, ftype, furl, fprevilege_code, flevel_ids, flevel_place, fneed_previlege, fis_inheritable, forder_index) values
  ('m-exam', '0', '考试管理', '菜单', null, null, '/0', '/菜单', 1, 1, 8),
  ('m-exam-subject', 'm-exam', '考试科目', '菜单', '/system/exam', null, '/0/m-exam', '/菜单/考试管理', 1, 1, 1),
  ('m-exam-create', 'm-exam', '新建科目', '菜单', '/system/exam/sQuestioncreate.html', null, '/0/m-exam', '/菜单/考试管理', 1, 1, 2),
  ('m-exam-partake', 'm-exam', '参加考试', '菜单', '/system/exampartake/index', null, '/0/m-exam', '/菜单/考试管理', 1, 1, 3),
  ('m-exam-readover', 'm-exam', '人工阅卷', '菜单', '/system/exam/readoverlist.html', null, '/0/m-exam', '/菜单/考试管理', 1, 1, 4);
