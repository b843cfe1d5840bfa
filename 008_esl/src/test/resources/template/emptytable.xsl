<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Record">
    <image width="100" height="20">
      <field x="0" y="0" width="100" height="20">
        <table width="100" height="20"/>
      </field>
    </image>
  </xsl:template>
</xsl:stylesheet>
