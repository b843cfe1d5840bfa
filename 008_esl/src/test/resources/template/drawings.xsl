<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Record">
    <image width="100" height="20">
      <field x="0" y="0" width="20" height="20">
        <line x-from="5" y-from="0" x-to="5" y-to="19"/>
      </field>
      <field x="20" y="0" width="80" height="20">
        <line x-from="0" y-from="19" x-to="79" y-to="19"/>
        <label>Text</label>
      </field>
    </image>
  </xsl:template>
</xsl:stylesheet>
