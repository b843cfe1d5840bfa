<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Record">
    <image width="{Label/DisplayWidth}" height="{Label/DisplayHeight}">
      <rect x="0" y="0" width="{Article/Width}" height="10" fill="true"/>
    </image>
  </xsl:template>
</xsl:stylesheet>
