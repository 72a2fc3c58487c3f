<#assign treeUrl = "/system/department/office/list" title = "科室管理">
<#include "/core/ba/department/dep-list.ftl">
