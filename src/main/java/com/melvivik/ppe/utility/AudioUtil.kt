/*
 * Reads transcripts into lists of Subtitle objects, either from SRT files through SRTParser or
 * from XML files whose text elements are parsed here. On the XML path each element's text is
 * cleaned and split, and its time stamp is turned into a number by parsetoSec. The object keeps no
 * state, so its methods can be called in any order.
 */
package com.melvivik.ppe.utility

import Transcripts.src.com.gusthavo.srt.SRTParser
import Transcripts.src.com.gusthavo.srt.Subtitle
import java.io.File
import java.io.FileInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

object AudioUtil {
    /**
     * Turns the path into a File and back into a string, then passes it with the flag true to
     * SRTParser.getSubtitlesFromFile and returns that list as is.
     */
    fun SRTParsers(transcriptPath:String):ArrayList<Subtitle>{
        return SRTParser.getSubtitlesFromFile(File(transcriptPath).toString(), true)
    }

    /**
     * Has the same body as SRTParsers, so both give the same list for the same path.
     */
    fun SRTVIdeoParser(transcriptPath:String):ArrayList<Subtitle>{
        return SRTParser.getSubtitlesFromFile(File(transcriptPath).toString(), true)
    }

    // XML transcript parser
    fun XMLParser(transcriptPath: String): ArrayList<Subtitle> {
        val transcript: ArrayList<Subtitle> = ArrayList()
        val factory = DocumentBuilderFactory.newInstance()
        // Turns off external entities, external DTD loading, XInclude and entity expansion; these
        // must be set before newDocumentBuilder is called to take effect.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        factory.isXIncludeAware = false
        factory.isExpandEntityReferences = false
        val documentBuilder = factory.newDocumentBuilder()
        // use closes the file stream once parse returns, and also when parsing throws.
        val dom = FileInputStream(transcriptPath).use { documentBuilder.parse(it) }
        val root = dom.getElementsByTagName("text")

        for (i in 0 until root.length) {
            val subtitle: Subtitle = Subtitle()
            val data = (root.item(i) as Element).firstChild.nodeValue
            val splitDatas = data.replace("<p align=\"left\">".toRegex()) { "" }.replace("", "").split(*charArrayOf())
            val getxTimeStamp: List<String> = splitDatas[1].split(*charArrayOf())
            // Dots become colons so that parsetoSec can split the stamp on ':'.
            val formattedStringtest: String = getxTimeStamp[0].replace(".", ":")
            val timeIn: Long = parsetoSec(formattedStringtest)
            // Ids count from 1 in document order, and timeOut is left at 0.
            subtitle.id = (i+1)
            subtitle.timeIn = timeIn
            subtitle.text = getxTimeStamp[1]
            subtitle.startTime = formattedStringtest
            subtitle.timeOut = (0)
            transcript.add(subtitle)
        }
        return transcript
    }

    // Function to convert Seconds and Minutes to milliSeconds(from a string)
    fun parsetoSec(time: String): Long {
        val x = 60*1000L
        val timeArray = time.split(":")
        val hh = timeArray[0].toShort()
        val mm = timeArray[1].toByte()
        val ss =  timeArray[2].toShort()
        var stTimeRounded:Long = 0
        if(hh>0)
            stTimeRounded += hh*x
        if(mm>0)
            stTimeRounded += mm*1000L
        if(ss>0)
            stTimeRounded += ss

        return stTimeRounded
    }


}
