<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Quiz</title></head>
<body>
<h1>Quiz</h1>
<% if ("login".equals(request.getParameter("error"))) { %>
<p>This name cannot be used, please choose another one.</p>
<% } %>
<form action="<%= request.getContextPath() %>/quiz" method="post">
<input type="hidden" name="operation" value="login">
Name: <input type="text" name="userName">
<input type="submit" value="Log in">
</form>
<p><a href="teacherQuestionsList.jsp">Questions and answers for the teacher</a></p>
</body>
</html>
