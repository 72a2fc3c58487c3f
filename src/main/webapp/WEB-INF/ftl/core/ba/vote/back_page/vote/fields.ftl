<#-- the fields of a vote, shared by the add and edit forms -->
<p>名称 <input name="name" required></p>
<p>开始时间 <input name="startTime" placeholder="yyyy-MM-dd HH:mm:ss" required> 结束时间 <input name="endTime" placeholder="yyyy-MM-dd HH:mm:ss" required></p>
<p>每个地址每天票数 <input name="numDayIp" type="number" min="1" value="1" required>
方式 <select name="voteWay"><option value="1">单选</option><option value="2">多选</option></select>
参与 <select name="joinMode"><option value="0">匿名</option><option value="1">留言</option><option value="2">平台</option></select></p>
