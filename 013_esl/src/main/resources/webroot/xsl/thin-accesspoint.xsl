<?xml version="1.0" encoding="UTF-8"?>
<!-- Same pages as accesspoint.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="accesspoint.xsl"/>
</xsl:stylesheet>
