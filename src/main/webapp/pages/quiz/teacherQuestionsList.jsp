<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder, daltevex.metatex3.servlet.quiz.QuizModel" %>
<%!
    static String html(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String url(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }
%>
<%
    QuizModel quiz = (QuizModel) application.getAttribute("quizFolderName");
    String quizUrl = request.getContextPath() + "/quiz";
    String[] questions = quiz.getQuestionNames();
%>
<html>
<head><title>Questions and answers</title></head>
<body>
<h1>Questions and answers</h1>
<% for (int i = 0; i < questions.length; i++) {
       String q = questions[i];
       String[] users = quiz.getAnsweredUserNames(q);
%>
<h2><%= html(q) %></h2>
<p>Question: <img src="<%= quizUrl %>?operation=getQuestionImage&amp;questionName=<%= url(q) %>" alt="question"></p>
<p>Correct answer: <img src="<%= quizUrl %>?operation=getCorrectAnswerImage&amp;questionName=<%= url(q) %>" alt="correct answer"></p>
<form action="<%= quizUrl %>" method="post">
<input type="hidden" name="operation" value="grade">
<input type="hidden" name="questionName" value="<%= html(q) %>">
<table>
<% for (int j = 0; j < users.length; j++) { %>
<tr>
<td><%= html(users[j]) %></td>
<td><img src="<%= quizUrl %>?operation=getAnswerImage&amp;questionName=<%= url(q) %>&amp;userName=<%= url(users[j]) %>" alt="answer"></td>
<td><input type="text" name="user.<%= html(users[j]) %>" value="<%= quiz.isGraded(q, users[j]) ? html(quiz.getGrade(q, users[j])) : "" %>"></td>
</tr>
<% } %>
</table>
<input type="submit" value="Grade">
</form>
<% } %>
</body>
</html>
