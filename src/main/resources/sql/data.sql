-- The first data set. The admin logs in as admin / admin888 (initPassword is a123456).

insert into ba_organization (fid, fname, ffull_name, ftype, fparent_id, forg_id, fcode, forderby) values
  ('org-root', '示例机构', '示例机构', '1', '-1', 'org-root', '1001', 1),
  ('dept-office', '办公室', '办公室', '2', 'org-root', 'org-root', '10011', 1);
insert into ba_treecode_sequence (name, current_code, parent) values ('organization1001', '10011', '1001');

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

-- exams: subjects, questions, taking an exam, grading, analysis
insert into ba_menu (fid, fparent_id, fname, ftype, furl, fprevilege_code, flevel_ids, flevel_place, fneed_previlege, fis_inheritable, forder_index) values
  ('m-exam', '0', '考试管理', '菜单', null, null, '/0', '/菜单', 1, 1, 8),
  ('m-exam-subject', 'm-exam', '考试科目', '菜单', '/system/exam', null, '/0/m-exam', '/菜单/考试管理', 1, 1, 1),
  ('m-exam-create', 'm-exam', '新建科目', '菜单', '/system/exam/sQuestioncreate.html', null, '/0/m-exam', '/菜单/考试管理', 1, 1, 2),
  ('m-exam-partake', 'm-exam', '参加考试', '菜单', '/system/exampartake/index', null, '/0/m-exam', '/菜单/考试管理', 1, 1, 3),
  ('m-exam-readover', 'm-exam', '人工阅卷', '菜单', '/system/exam/readoverlist.html', null, '/0/m-exam', '/菜单/考试管理', 1, 1, 4);
