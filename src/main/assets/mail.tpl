<html>
<body>
<p><b>Neues von <!--{NAME}--></b></p>
<p>Am <!--{DATE}--></p>
<p><!--{SIZE}--><!--{WEIGHT}--></p>
<p><!--{TEXT}--></p>
<p>Gesendet mit der App Erste Schritte</p>
</body>
</html>
