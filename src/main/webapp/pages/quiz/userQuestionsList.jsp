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
    String userName = request.getParameter("userName");
    String base = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
        + request.getContextPath();
    String[] questions = quiz.getQuestionNames();
%>
<html>
<head><title>Questions for <%= html(userName) %></title></head>
<body>
<h1>Questions for <%= html(userName) %></h1>
<% for (int i = 0; i < questions.length; i++) {
       String q = questions[i];
       boolean answered = quiz.isAnswered(q, userName);
       String equation = answered ? quiz.getAnswerText(q, userName)
           : quiz.hasInitialEquation(q) ? quiz.getInitialEquation(q) : null;
%>
<h2><%= html(q) %></h2>
<p><img src="<%= base %>/quiz?operation=getQuestionImage&amp;questionName=<%= url(q) %>" alt="question"></p>
<% if (answered) { %>
<p>Your answer:
<img src="<%= base %>/quiz?operation=getAnswerImage&amp;questionName=<%= url(q) %>&amp;userName=<%= url(userName) %>" alt="answer">
<% if (quiz.isGraded(q, userName)) { %>
grade: <b><%= html(quiz.getGrade(q, userName)) %></b>
<% } %>
</p>
<% } %>
<applet code="daltevex.metatex3.applet.quiz.QuizApplet" codebase="<%= base %>/" width="700" height="350">
<% if (equation != null) { %>
<param name="initialEquation" value="<%= html(equation) %>">
<% } %>
<param name="submitable" value="<%= !quiz.isGraded(q, userName) %>">
<param name="questionName" value="<%= html(q) %>">
<param name="userName" value="<%= html(userName) %>">
<param name="quizServletUrl" value="<%= base %>/quiz">
<param name="afterSubmitUrl" value="<%= base %>/pages/quiz/userQuestionsList.jsp?userName=<%= url(userName) %>">
</applet>
<% } %>
<p><a href="index.jsp">Log out</a></p>
</body>
</html>
