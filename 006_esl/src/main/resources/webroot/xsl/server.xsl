<?xml version="1.0" encoding="UTF-8"?>
<!-- Pages of the ESL service: shows any document of the service (the dashboard's widgets, status,
     queries, records) as nested tables, with its attributes, texts and links. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/">
    <html>
      <head><title><xsl:value-of select="name(*)"/></title></head>
      <body>
        <p>
          <a href="/service/dashboard.xml">Dashboard</a> |
          <a href="/service/status.xml">Status</a> |
          <a href="/service/problems.xml">Problems</a> |
          <a href="/service/queries/index.xml">Queries</a> |
          <a href="/service/scheduler/scheduling.xml">Scheduler</a> |
          <a href="/upload.html">Uploads</a>
        </p>
        <h1><xsl:value-of select="name(*)"/></h1>
        <xsl:apply-templates select="*"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="*[@href]">
    <li><a href="{@href}"><xsl:value-of select="."/></a></li>
  </xsl:template>

  <xsl:template match="*">
    <table border="1">
      <tr><th colspan="2"><xsl:value-of select="name()"/></th></tr>
      <xsl:for-each select="@*">
        <tr><td><xsl:value-of select="name()"/></td><td><xsl:value-of select="."/></td></tr>
      </xsl:for-each>
      <xsl:if test="normalize-space(text())">
        <tr><td colspan="2"><xsl:value-of select="text()"/></td></tr>
      </xsl:if>
      <xsl:if test="*[@href]">
        <tr><td colspan="2"><ul><xsl:apply-templates select="*[@href]"/></ul></td></tr>
      </xsl:if>
      <xsl:for-each select="*[not(@href)]">
        <tr><td colspan="2"><xsl:apply-templates select="."/></td></tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
