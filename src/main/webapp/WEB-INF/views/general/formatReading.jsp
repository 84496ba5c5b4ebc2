<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>阅读</title></head>
<body>
<%-- content is the HTML the configured Velocity template renders. --%>
${content}
</body>
</html>
