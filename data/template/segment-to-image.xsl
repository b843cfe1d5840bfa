<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows the segments of a segmented label as an image: every segment that is on ("segment"
     elements of the "segments" document, by id) is a black square, 16 to a row. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="/segments">
    <xsl:variable name="last">
      <xsl:for-each select="segment">
        <xsl:sort select="@id" data-type="number" order="descending"/>
        <xsl:if test="position() = 1"><xsl:value-of select="@id"/></xsl:if>
      </xsl:for-each>
    </xsl:variable>
    <xsl:variable name="rows">
      <xsl:choose>
        <xsl:when test="string($last) = ''">1</xsl:when>
        <xsl:otherwise><xsl:value-of select="floor($last div 16) + 1"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <image width="160" height="{$rows * 10}" background-color="white">
      <xsl:for-each select="segment">
        <rect x="{(@id mod 16) * 10 + 1}" y="{floor(@id div 16) * 10 + 1}" width="8" height="8" color="black" fill="true"/>
      </xsl:for-each>
    </image>
  </xsl:template>
</xsl:stylesheet>
