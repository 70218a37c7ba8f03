<?xml version="1.0" encoding="UTF-8"?>
<!-- Placeholder page (resStr key "ledger"); the full page replaces this later. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html>
<head>
<title>Ledger</title>
<script type="text/javascript">
function closePopup(){ android.sendToAndroid('SUVCLOSEPOP##@##false'); }
function onKeyBoardHide(h){}
function DynamicBillerList(json, serviceId){}
</script>
</head>
<body>
<h3>Ledger</h3>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
