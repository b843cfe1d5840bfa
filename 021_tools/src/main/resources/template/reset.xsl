<?xml version="1.0" encoding="UTF-8"?>
<!-- Default template of the reset and registration updates (AbstractResetLabelUpdate): shows the
     label type, serial number and edition that the update writes to the label. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Record">
    <image width="{Label/DisplayWidth}" height="{Label/DisplayHeight}">
      <field x="2" y="2" width="{Label/DisplayWidth - 4}" height="16">
        <label>Type: <xsl:value-of select="LabelInfo/Type"/></label>
      </field>
      <field x="2" y="20" width="{Label/DisplayWidth - 4}" height="16">
        <label>Serial: <xsl:value-of select="LabelInfo/Serial"/></label>
      </field>
      <field x="2" y="38" width="{Label/DisplayWidth - 4}" height="16">
        <label>Edition: <xsl:value-of select="LabelInfo/Edition"/></label>
      </field>
    </image>
  </xsl:template>
</xsl:stylesheet>
