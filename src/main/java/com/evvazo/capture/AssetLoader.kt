/*
 * Loads test-strip definitions from the app's assets in two formats: JSON configurations, read
 * with Gson and two custom adapters for sizes and landmarks, and XIB layout files, read with the
 * DOM parser. Both public loaders look under strips first and fall back to stripsTest when the
 * asset is missing. XIB parsing walks the root objects element and builds a tree of XibViewNode
 * through the mutual recursion of readView and readSubviews. It then takes the master view, its
 * first nested view as the action area, that area's labels and an optional image view, and
 * flattens them into a TestStrip.XibDefinition.
 */
package com.evvazo.capture

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.util.SizeF
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.io.Reader
import java.lang.reflect.Type
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class AssetLoader(private val context: Context) {

    companion object AssetParser {

        /**
         * Each helper only builds a relative asset path, so "abc" becomes "strips/abc.json"; the
         * name is used as is and is not checked.
         */
        fun stripJsonPath(name: String) = "strips/$name.json"
        fun stripTestJsonPath(name: String) = "stripsTest/$name.json"
        fun stripXibPath(name: String) = "strips/$name.xib"
        fun stripTestXibPath(name: String) = "stripsTest/$name.xib"

        /**
         * A new Gson is built for every readConfiguration call, so the SizeF and Landmark adapters
         * apply only inside that one read.
         */
        private fun buildGson(): Gson {
            val builder = GsonBuilder()
            builder.registerTypeAdapter(SizeF::class.java, SizeDeserializer())
            builder.registerTypeAdapter(TestStrip.Landmark::class.java, LandmarkDeserializer())
            return builder.create()
        }

        /**
         * Only the tag name is checked and the content is ignored, so whenever this child is
         * present, readView sets autoresize to true; without it the value falls back to false.
         */
        private fun readAutoresizingMask(element: Element): Boolean {
            if (element.nodeName != "autoresizingMask")
                throw IllegalStateException("Invalid element to read from, expected `autoresizingMask`")
            return true
        }

        /**
         * The first accessibilityTraits child whose key is traits decides the result: false only
         * when notEnabled is YES in any letter case, otherwise true. Without such a child the view
         * counts as enabled.
         */
        private fun readAccessibility(element: Element): Boolean {
            if (element.nodeName != "accessibility")
                throw IllegalStateException("Invalid element to read from, expected `accessibility`")
            val childNodes = element.childNodes
            for (index in 0 until childNodes.length) {
                val node = childNodes.item(index)
                if (node.nodeType == Node.ELEMENT_NODE) {
                    val n = (node as Element)
                    if (n.nodeName == "accessibilityTraits" && n.getAttribute("key") == "traits") {
                        if (n.getAttribute("notEnabled")?.uppercase(Locale.ROOT) == "YES")
                            return false
                        return true
                    }
                }
            }
            return true
        }

        /**
         * Converts the XIB origin-and-size form into edges, so x=10, y=20, width=30, height=40
         * gives RectF(10, 20, 40, 60). A missing attribute comes back as an empty string and makes
         * toFloat throw NumberFormatException.
         */
        private fun readFrame(element: Element): RectF {
            if (element.tagName != "rect")
                throw IllegalArgumentException("Invalid element to read `rect` info from")
            if (element.getAttribute("key") != "frame")
                throw IllegalArgumentException("Invalid element to read `key` info from")

            val x = (element.getAttribute("x")).toFloat()
            val y = (element.getAttribute("y")).toFloat()
            val width = (element.getAttribute("width")).toFloat()
            val height = (element.getAttribute("height")).toFloat()

            return RectF(x, y, x + width, y + height)
        }

        private fun readCustomObject(element: Element): TestStrip.XibCustomObject? {
            // Only custom objects from the Evvazo module that name a class are kept. Others
            // are skipped silently.
            if (element.hasAttribute("customModule") && element.getAttribute("customModule") == "Evvazo" && element.hasAttribute("customClass"))
                return TestStrip.XibCustomObject(element.getAttribute("customClass"))
            return null
        }

        /**
         * Any element can become a node. The name starts as "default" only for view tags and is
         * otherwise required through the image or text attribute.
         */
        private fun readView(element: Element): XibViewNode {
            val type = element.nodeName
            var name: String? = when (type) {
                "view" -> "default"
                else -> null            // we don't define the names unless explicitly given
            }
            var size: RectF? = null
            var autoresize: Boolean? = null
            var enabled: Boolean? = null
            var visible: Boolean? = null

            var children: Array<XibViewNode>? = null

            if (element.hasAttribute("image"))
                name = element.getAttribute("image")
            // Assigned after image, so when an element has both attributes the text wins.
            if (element.hasAttribute("text"))
                name = element.getAttribute("text")
            // A hidden value of YES, in any letter case, makes the view invisible; any other value
            // makes it visible.
            if (element.hasAttribute("hidden"))
                visible = element.getAttribute("hidden").uppercase(Locale.ROOT) != "YES"

            val childNodes = element.childNodes
            for (index in 0 until childNodes.length) {
                val node = childNodes.item(index)
                if (node.nodeType == Node.ELEMENT_NODE) {
                    val n = (node as Element)
                    // A later child with the same tag overwrites an earlier result. Every rect
                    // child must carry key frame, or readFrame throws and the whole load fails.
                    when (n.tagName) {
                        "rect" -> size = readFrame(n)
                        "autoresizingMask" -> autoresize = readAutoresizingMask(n)
                        "accessibility" -> enabled = readAccessibility(n)
                        "subviews" -> {
                            // Only plain view elements may nest subviews; an imageView or label
                            // with subviews aborts parsing.
                            if (type != "view")
                                throw IllegalStateException("Invalid view node to read child nodes")
                            children = readSubviews(n)
                        }
                    }
                }
            }

            // For example, an imageView without an image attribute, or a label without text, fails
            // here.
            if (name == null)
                throw IllegalStateException("Missing name of the view: $type")
            if (size == null)
                throw IllegalStateException("Missing size of the view: $type")

            // Absent attributes default to autoresize false, enabled true and visible true.
            return XibViewNode(
                name,
                type,
                size,
                autoresize ?: false,
                enabled ?: true,
                visible ?: true,
                children ?: emptyArray()
            )
        }

        /**
         * Every element child becomes a node in document order, and readView recurses back here
         * for nested subviews.
         */
        private fun readSubviews(element: Element): Array<XibViewNode> {
            val children = ArrayList<XibViewNode>()
            val childNodes = element.childNodes
            for (index in 0 until childNodes.length) {
                val node = childNodes.item(index)
                if (node.nodeType == Node.ELEMENT_NODE) {
                    val n = (node as Element)
                    children.add(readView(n))
                }
            }
            return children.toTypedArray()
        }

        /**
         * Validates the document and builds the definition from the direct children of the first
         * objects element.
         */
        private fun parseXibDocument(document: Document): TestStrip.XibDefinition {
            val rootElement: Element
            val viewsElement: Node
            var hasTestStrip = false
            var actionArea: XibViewNode?
            val customObjects = ArrayList<TestStrip.XibCustomObject>()

            rootElement = document.documentElement
            // Merges adjacent text nodes so the child walks below see a normalized tree.
            rootElement.normalize()

            // Rejects any root whose type attribute differs from the expected XIB document type.
            if (rootElement.getAttribute("type") != "com.apple.InterfaceBuilder3.CocoaTouch.XIB")
                throw IllegalStateException("Invalid asset, not a XIB file")

            viewsElement = rootElement.getElementsByTagName("objects").item(0)

            // Make sure our test strip definition isn't empty
            var masterView: XibViewNode? = null
            val childNodes = viewsElement.childNodes
            for (index in 0 until childNodes.length) {
                val node = childNodes.item(index)
                if (node.nodeType == Node.ELEMENT_NODE) {
                    val n = (node as Element)
                    // If several view elements appear, the last one becomes the master view; an
                    // unmatched customObject is dropped.
                    when (n.tagName) {
                        "placeholder" -> if (n.getAttribute("customClass") == "TestStrip")
                            hasTestStrip = true
                        "view" -> masterView = readView(n)
                        "customObject" -> readCustomObject(n)?.let { customObjects.add(it) }
                    }
                }
            }
            if (!hasTestStrip)
                throw IllegalStateException("Missing TestStrip definition inside the XIB file")
            if (masterView == null)
                throw IllegalStateException("Missing master view definition inside the XIB file")
            // Only the master's direct children are searched, and the first one of type view is
            // taken.
            actionArea = masterView.firstChildOfType("view")
            if (actionArea == null)
                throw IllegalStateException("Missing action-area definition for loaded strip")

            // The full container is optional and is null when the master has no direct imageView
            // child.
            val fullContainer = masterView.firstChildOfType("imageView")?.toXibView()
            return TestStrip.XibDefinition(
                masterView.size,
                masterView.autoresize,
                masterView.enabled,
                masterView.visible,
                actionArea.toXibView(),
                actionArea.childrenOfType("label"),
                customObjects.toTypedArray(),
                fullContainer
            )
        }
    }

    /**
     * Reads a two-element JSON array [width, height], so [320, 80] gives SizeF(320, 80). Extra
     * elements are ignored and a shorter array throws IndexOutOfBoundsException.
     */
    private class SizeDeserializer : JsonDeserializer<SizeF> {
        override fun deserialize(
            element: JsonElement,
            type: Type,
            context: JsonDeserializationContext
        ): SizeF {
            val array = element.asJsonArray

            val w = array[0].asFloat
            val h = array[1].asFloat

            return SizeF(w, h)
        }
    }

    /**
     * Reads name, a frame of the form [[x, y], [w, h]] and optional colors. A single color key
     * takes priority over a colors array. A frame [[5, 10], [20, 30]] gives RectF(5, 10, 25, 40).
     */
    private class LandmarkDeserializer : JsonDeserializer<TestStrip.Landmark> {
        override fun deserialize(
            element: JsonElement,
            type: Type,
            context: JsonDeserializationContext
        ): TestStrip.Landmark {
            val data = element.asJsonObject

            // Null when neither key exists, so the landmark is built with no color array rather
            // than an empty one.
            val colors : Array<String?>? = if (data.has("color")) {
                arrayOf(data["color"].asString)
            } else if (data.has("colors")) {
                data["colors"].asJsonArray.map { it.asString }.toTypedArray()
            } else {
                null
            }
            val frame = data["frame"].asJsonArray

            val origin = frame[0].asJsonArray
            val size = frame[1].asJsonArray

            val x = origin[0].asFloat
            val y = origin[1].asFloat
            val width = size[0].asFloat
            val height = size[1].asFloat

            val name = data["name"].asString

            return TestStrip.Landmark(
                name,
                RectF(x, y, x + width, y + height),
                colors?.filter { c -> !c.isNullOrBlank() }?.map { Color.parseColor(it) }?.toTypedArray())
        }
    }

    /**
     * Wraps TestStrip.XibView and also holds its children, which are kept only while parsing; the
     * values handed out are copies without children.
     */
    private class XibViewNode(
        name: String,
        type: String,
        size: RectF,
        autoresize: Boolean,
        enabled: Boolean,
        visible: Boolean,
        private val children: Array<XibViewNode>
    ) : TestStrip.XibView(
        name,
        type,
        size,
        autoresize,
        enabled,
        visible
    ) {

        /**
         * Matches only direct children by exact type and returns them flattened into child-free
         * views.
         */
        fun childrenOfType(type: String): Array<TestStrip.XibView> {
            return children.filter { v -> v.type == type }.map { v -> v.toXibView() }.toTypedArray()
        }

        fun firstChildOfType(type: String): XibViewNode? {
            return children.firstOrNull { v -> v.type == type }
        }

        /**
         * Copies the six base fields into a plain XibView and drops the child tree.
         */
        fun toXibView(): TestStrip.XibView {
            return TestStrip.XibView(this.name, this.type, this.size, this.autoresize, this.enabled, this.visible)
        }

    }

    fun readConfiguration(reader: Reader): TestStrip.Configuration {
        // use closes the reader whether or not Gson throws.
        reader.use {
            val gson = buildGson()
            return gson.fromJson(reader, TestStrip.Configuration::class.java)
        }
    }

    /**
     * Only FileNotFoundException triggers the stripsTest fallback; a parse error in the strips
     * file is thrown to the caller. An unknown encoding name throws before any read.
     */
    fun loadConfiguration(name: String, encoding: String = "UTF-8"): TestStrip.Configuration {
        return try {
            readConfiguration(InputStreamReader(context.assets.open(stripJsonPath(name)), encoding))
        } catch (ex: FileNotFoundException) {
            readConfiguration(InputStreamReader(context.assets.open(stripTestJsonPath(name)), encoding))
        }
    }

    /**
     * A new parser factory is made on each call, and the same builder is reused for the fallback
     * parse, which runs only when the strips XIB cannot be opened.
     */
    fun loadXibDefinition(name: String): TestStrip.XibDefinition {
        val dbFactory = DocumentBuilderFactory.newInstance()
        val builder = dbFactory.newDocumentBuilder()

        try {
            val document = builder.parse(context.assets.open(stripXibPath(name)))
            return parseXibDocument(document)
        } catch(ex: FileNotFoundException) {
            val document = builder.parse(context.assets.open(stripTestXibPath(name)))
            return parseXibDocument(document)
        }
    }

}
