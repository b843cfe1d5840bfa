<?xml version="1.0" encoding="UTF-8"?>
<!-- Administration pages: a configuration form document becomes an HTML form that posts its
     fields (one per child element, named like it) to the route of that form. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="accesspoint.xsl"/>

  <xsl:template match="*[substring(name(), string-length(name()) - 4) = '-form']">
    <xsl:variable name="action">
      <xsl:choose>
        <xsl:when test="name() = 'rf-power-form'">outputPower.html</xsl:when>
        <xsl:when test="name() = 'ws-form'">webservice.html</xsl:when>
        <xsl:when test="name() = 'comm-daemon-form'">communicationDaemon.html</xsl:when>
        <xsl:when test="name() = 'serial-form'">serialConfiguration.html</xsl:when>
        <xsl:otherwise><xsl:value-of select="substring-before(name(), '-form')"/>.html</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <form method="post" action="{$action}">
      <table border="1">
        <xsl:for-each select="*[@value or not(*)]">
          <tr>
            <td><xsl:value-of select="name()"/></td>
            <td><input type="text" name="{name()}" value="{@value}"/></td>
            <td><xsl:value-of select="@message"/></td>
          </tr>
        </xsl:for-each>
      </table>
      <input type="submit" value="Save"/>
    </form>
  </xsl:template>
</xsl:stylesheet>
