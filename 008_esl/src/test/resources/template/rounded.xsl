<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Record">
    <image width="100" height="60">
      <field x="0" y="0" width="100" max-height="60" border="1" corner-radius="2" rounded-corners="TOP_LEFT,TOP_RIGHT,BOTTOM_LEFT,BOTTOM_RIGHT"><label>A</label></field>
    </image>
  </xsl:template>
</xsl:stylesheet>
