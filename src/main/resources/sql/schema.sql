-- The data model. MariaDB loads it at run time; MyBatis Generator reads it through H2 (MODE=MySQL) at build time.

drop table if exists ba_user;
create table ba_user (
  fid varchar(64) not null,
  fuser_name varchar(100),
  freal_name varchar(100),
  fphone varchar(32),
  femail varchar(100),
  fpassword varchar(64),
  fis_active varchar(2),
  forg_id varchar(64),
  fdept_id varchar(64),
  fuser_type int,
  forderby int,
  fcreate_time datetime,
  primary key (fid)
);

drop table if exists ba_organization;
create table ba_organization (
  fid varchar(64) not null,
  fname varchar(200),
  ffull_name varchar(500),
  ftype varchar(2),
  fparent_id varchar(64),
  forg_id varchar(64),
  fcode varchar(200),
  forderby int,
  funit_roperties varchar(100),
  primary key (fid)
);

drop table if exists ba_menu;
create table ba_menu (
  fid varchar(64) not null,
  fparent_id varchar(64),
  fname varchar(100),
  ftype varchar(20),
  furl varchar(255),
  fprevilege_code varchar(100),
  flevel_ids varchar(1000),
  flevel_place varchar(255),
  fneed_previlege int,
  fis_inheritable int,
  forder_index int,
  primary key (fid)
);

drop table if exists ba_role;
create table ba_role (
  fid varchar(64) not null,
  fname varchar(100),
  fdescription varchar(500),
  fcode varchar(100),
  forg_id varchar(64),
  ftype varchar(10),
  forderby int,
  primary key (fid)
);

drop table if exists ba_user_role;
create table ba_user_role (
  id varchar(64) not null,
  user_id varchar(64),
  role_id varchar(64),
  primary key (id)
);

drop table if exists ba_role_menu;
create table ba_role_menu (
  id varchar(64) not null,
  role_id varchar(64),
  menu_id varchar(64),
  primary key (id)
);

drop table if exists ba_user_menu;
create table ba_user_menu (
  id varchar(64) not null,
  user_id varchar(64),
  menu_id varchar(64),
  primary key (id)
);

drop table if exists ba_organization_menu;
create table ba_organization_menu (
  id varchar(64) not null,
  org_id varchar(64),
  menu_id varchar(64),
  primary key (id)
);

drop table if exists ba_dictionary;
create table ba_dictionary (
  fid varchar(64) not null,
  fdicname varchar(200),
  fdiccode varchar(100),
  fdata_id varchar(64),
  forg_id varchar(64),
  fcreatetime datetime,
  forderby int,
  primary key (fid)
);

drop table if exists ba_dictionary_type;
create table ba_dictionary_type (
  fid varchar(64) not null,
  fname varchar(200),
  forder_by int,
  primary key (fid)
);

drop table if exists ba_log;
create table ba_log (
  fid varchar(64) not null,
  fdata_id varchar(64),
  flog_type varchar(10),
  fnote varchar(1000),
  fuser_id varchar(64),
  fuser_name varchar(100),
  forg_id varchar(64),
  fip_address varchar(64),
  fcreate_date datetime,
  fsrc_data text,
  fdest_data text,
  primary key (fid)
);

drop table if exists ba_log_type;
create table ba_log_type (
  id varchar(10) not null,
  name varchar(100),
  primary key (id)
);

drop table if exists ba_error_log;
create table ba_error_log (
  id varchar(64) not null,
  user_id varchar(64),
  org_id varchar(64),
  dept_id varchar(64),
  create_date datetime,
  exception_name varchar(255),
  class_name varchar(255),
  file_name varchar(255),
  line_number int,
  method_name varchar(255),
  detail_message text,
  full_stack_trace text,
  primary key (id)
);

drop table if exists ba_exam_subject;
create table ba_exam_subject (
  fid varchar(64) not null,
  ftitle varchar(500),
  flimit_time int,
  fstart_date datetime,
  fend_date datetime,
  fdescription varchar(2000),
  fcreate_name varchar(100),
  fcreate_date datetime,
  fcreater_id varchar(64),
  fstatus varchar(2),
  fusertype varchar(2),
  primary key (fid)
);

drop table if exists ba_exam_question;
create table ba_exam_question (
  fid varchar(64) not null,
  fsubject_id varchar(64),
  ftitle varchar(2000),
  fquestion_type varchar(10),
  fanswer varchar(2000),
  fscore int,
  fright_num int,
  findex int,
  fparagraph varchar(2000),
  primary key (fid)
);

drop table if exists ba_exam_option;
create table ba_exam_option (
  fid varchar(64) not null,
  fquestion_id varchar(64),
  fcontent varchar(2000),
  findex varchar(10),
  primary key (fid)
);

drop table if exists ba_exam_result_record;
create table ba_exam_result_record (
  fid varchar(64) not null,
  fsubject_id varchar(64),
  fguest_name varchar(100),
  fuser_type varchar(2),
  fuser_id varchar(64),
  fip_address varchar(64),
  fphone varchar(32),
  fprofession varchar(200),
  fanswer_date datetime,
  fuse_time varchar(20),
  ftotal_score int,
  fcomment varchar(2000),
  fsignal int,
  primary key (fid)
);

drop table if exists ba_exam_result_detail;
create table ba_exam_result_detail (
  id varchar(64) not null,
  result_id varchar(64),
  question_id varchar(64),
  answer_record varchar(4000),
  score_detail int,
  primary key (id)
);

drop table if exists ba_feedback;
create table ba_feedback (
  id varchar(64) not null,
  category varchar(100),
  create_user_id varchar(64),
  create_user_org_id varchar(64),
  create_date datetime,
  content text,
  primary key (id)
);

drop table if exists ba_file;
create table ba_file (
  id varchar(100) not null,
  file_name varchar(255),
  file_url varchar(500),
  file_size int,
  file_ext varchar(20),
  create_date datetime,
  status int,
  md5 varchar(64),
  type varchar(2),
  primary key (id)
);

drop table if exists ba_i_plimit;
create table ba_i_plimit (
  fid varchar(64) not null,
  fip_address varchar(64),
  fcreate_date datetime,
  primary key (fid)
);

drop table if exists ba_messagepush;
create table ba_messagepush (
  id varchar(64) not null,
  business_id varchar(64),
  title varchar(200),
  content varchar(2000),
  create_date datetime,
  primary key (id)
);

drop table if exists ba_messagepush_receive;
create table ba_messagepush_receive (
  id varchar(64) not null,
  receiver_id varchar(64),
  push_id varchar(64),
  primary key (id)
);

drop table if exists ba_messagepush_token;
create table ba_messagepush_token (
  id varchar(64) not null,
  user_id varchar(64),
  token varchar(200),
  device_type varchar(20),
  primary key (id)
);

drop table if exists ba_notification;
create table ba_notification (
  id varchar(64) not null,
  title varchar(500),
  publish_date datetime,
  open_once varchar(2),
  expire_date datetime,
  publish_state varchar(2),
  stick varchar(2),
  order_by int,
  create_user_id varchar(64),
  create_user_org_id varchar(64),
  create_date datetime,
  content text,
  primary key (id)
);

drop table if exists ba_notification_accessory;
create table ba_notification_accessory (
  notification_id varchar(64),
  file_id varchar(100)
);

drop table if exists ba_notification_receive;
create table ba_notification_receive (
  notification_id varchar(64),
  user_id varchar(64)
);

drop table if exists ba_os_apk;
create table ba_os_apk (
  id varchar(64) not null,
  os_name varchar(100),
  os_value varchar(100),
  apk_id varchar(100),
  apk_name varchar(255),
  description varchar(1000),
  primary key (id)
);

drop table if exists ba_questionnaire;
create table ba_questionnaire (
  fid varchar(64) not null,
  ftitle varchar(500),
  fdescription varchar(2000),
  fsart_time datetime,
  fend_time datetime,
  fis_show varchar(10),
  fneed_msg varchar(10),
  fpublish_time datetime,
  fpublish_user_id varchar(64),
  fis_delete int,
  ftime_limit bigint,
  primary key (fid)
);

drop table if exists ba_questionnaire_question;
create table ba_questionnaire_question (
  fid varchar(64) not null,
  fquestionnaire_id varchar(64),
  ftype int,
  fname varchar(2000),
  forder_index int,
  primary key (fid)
);

drop table if exists ba_questionnaire_option;
create table ba_questionnaire_option (
  fid varchar(64) not null,
  fquestion_id varchar(64),
  fcontent varchar(2000),
  forder_index int,
  primary key (fid)
);

drop table if exists ba_questionnaire_record;
create table ba_questionnaire_record (
  id varchar(64) not null,
  questionnaire_id varchar(64),
  name varchar(100),
  tel varchar(32),
  job_msg varchar(500),
  record_ip varchar(64),
  sart_time datetime,
  end_time datetime,
  primary key (id)
);

drop table if exists ba_questionnaire_answer;
create table ba_questionnaire_answer (
  id varchar(64) not null,
  record_id varchar(64),
  questionnaire_id varchar(64),
  question_id varchar(64),
  option_id varchar(64),
  content varchar(4000),
  primary key (id)
);

drop table if exists ba_sms;
create table ba_sms (
  id varchar(64) not null,
  content varchar(1000),
  data_id varchar(64),
  type varchar(10),
  status varchar(10),
  create_date datetime,
  primary key (id)
);

drop table if exists ba_sms_receive;
create table ba_sms_receive (
  id varchar(64) not null,
  sms_id varchar(64),
  phone varchar(32),
  primary key (id)
);

drop table if exists ba_system_param;
create table ba_system_param (
  fid varchar(64) not null,
  fname varchar(200),
  fvalue varchar(1000),
  fdescription varchar(1000),
  primary key (fid)
);

drop table if exists ba_treecode_sequence;
create table ba_treecode_sequence (
  name varchar(255) not null,
  current_code varchar(200),
  parent varchar(200),
  primary key (name)
);

drop table if exists ba_vote;
create table ba_vote (
  fid varchar(64) not null,
  fname varchar(500),
  fstart_time datetime,
  fend_time datetime,
  fnum_day_ip int,
  fvote_way int,
  fjoin_mode int,
  primary key (fid)
);

drop table if exists ba_vote_option;
create table ba_vote_option (
  fid varchar(64) not null,
  fvote_id varchar(64),
  fname varchar(500),
  fsort int,
  ftickct_num int,
  fimage_url varchar(500),
  fdescription varchar(2000),
  primary key (fid)
);

drop table if exists ba_votehistory;
create table ba_votehistory (
  id varchar(64) not null,
  vote_id varchar(64),
  vote_ip varchar(64),
  vote_option_id varchar(64),
  vote_time datetime,
  primary key (id)
);

drop table if exists ba_votehis_opt;
create table ba_votehis_opt (
  id varchar(64) not null,
  his_id varchar(64),
  option_id varchar(64),
  vote_id varchar(64),
  primary key (id)
);

drop table if exists ba_vote_actor;
create table ba_vote_actor (
  id varchar(64) not null,
  username varchar(100),
  primary key (id)
);

drop table if exists user_group;
create table user_group (
  fid varchar(64) not null,
  fname varchar(200),
  ftype varchar(20),
  forg_id varchar(64),
  fparent_id varchar(64),
  forder_index int,
  primary key (fid)
);

drop table if exists user_group_user_relation;
create table user_group_user_relation (
  id varchar(64) not null,
  user_group_id varchar(64),
  user_id varchar(64),
  primary key (id)
);
