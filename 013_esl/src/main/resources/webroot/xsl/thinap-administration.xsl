<?xml version="1.0" encoding="UTF-8"?>
<!-- Same pages as ap-administration.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="ap-administration.xsl"/>
</xsl:stylesheet>
