<#-- vote/new.do shows the same add form as vote/addForm.html -->
<#include "/core/ba/vote/back_page/vote/editForm.ftl">
