<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Record">
    <image width="100" height="40">
      <field x="0" y="0" width="100" height="40">
        <label>A</label>
        <field x="60" y="0" width="30" height="10"><label>B</label></field>
        <field x="0" width="40" height="12" border="1"><label>C</label></field>
      </field>
    </image>
  </xsl:template>
</xsl:stylesheet>
