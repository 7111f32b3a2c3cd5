/*
 * Holds a volume scene graph as a tree of inner node objects, reads it from a text file that
 * starts with "#ST V1", and writes it back as text. readFile resolves the URI, copying SRB files
 * to a local cache first when caching is on, then sets up a StreamTokenizer. It hands tokens to
 * recursive parse methods that build nodes and record each node's depth in level. Writing is a
 * second recursion: traverse, toString and toVsgString set the shared traversalType, traverseNode
 * dispatches on node class, and buildString appends indented text to the shared outputString only
 * during the two string builds. The two string forms differ only in which volume file name they
 * write, and writeFile and print emit the toString form.
 */
package vis.view.volume;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StreamTokenizer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.swing.JOptionPane;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import vis.util.java3d.T3DListener;
import vis.util.java3d.T3DSender;
import vis.util.srb.SrbFileChooser;
import vis.util.swing.FileChooserFactory;
import vis.view.base.MainData;

//! SceneGraphData is the data model holding a scene graph.
/**
   This class provides an object for holding a scene graph (SG).
*/
public class SceneGraphData
{
    // ROOT CLASSES -----------------------------------------------------------

    // Node - is the root class for all other SG nodes
    protected class Node
    {
        /**
         * Depth in the tree, set by the parser before a node's body is read; the writers indent a
         * node's keys by level + 1 steps and its closing brace by level steps, four spaces each.
         */
        protected int level = 0;

        Node() { }

        public void setLevel(int level) { this.level = level; }
        public int getLevel() { return this.level; }
    }

    // Internal Node classes - group nodes have child nodes
    //! TransformNode holds a translation, a scale and a rotation
    protected class TransformNode
        extends Node
    {
        /**
         * Each of the three parts stays null until its key appears in a Transform block;
         * traverseTransform writes only the non-null ones, so a key missing on input is also
         * missing on output.
         */
        protected Vector3d trans = null; // translation
        protected Vector3d scale = null; // scale
        protected Quat4d rotat = null; // rotation (quaternion)

        TransformNode() { super(); }

        public void setTrans(double x, double y, double z)
            { trans = new Vector3d(x, y, z); }
        public void setScale(double x, double y, double z)
            { scale = new Vector3d(x, y, z); }
        public void setRotat(double x, double y, double z, double w)
            { rotat = new Quat4d(x, y, z, w); }

        public Vector3d getTrans() { return trans; }
        public Vector3d getScale() { return scale; }
        public Quat4d getRotat() { return rotat; }

        /**
         * The listener built here only prints a debug line when a Transform3D arrives; it does not
         * store the received transform into trans, scale or rotat. A null sender is rejected
         * before anything is registered.
         */
        public void addT3DSender(T3DSender t3dSender)
        {
            if (t3dSender == null)
                throw new IllegalArgumentException("ERROR: sender is null");

            // register a listener with the transform sender
            T3DListener t3dListener = new T3DListener() {
                    public void transformDispatched(Transform3D _t3d) {
                        if (MainData.DEBUG)
                            System.out.println("DEBUG: SceneGraphData: TransformNode: received t3d: ");
                    }
                };
            t3dSender.addT3DListener(t3dListener);
        }
    }

    //! GroupNode contains an array of nodes and an operator
    protected class GroupNode
        extends Node
    {
        /**
         * Holds "Add" or "Over" after parsing, or null when the group had no operator key; the
         * writers report any other value as an error.
         */
        protected String operator;
        protected ArrayList<Node> arrayList = null;

        GroupNode()
        {
            super();
            arrayList = new ArrayList<Node>();
        }

	/**
	 * Empties the child list when the group is finalized; the child nodes are only dropped from
	 * this list.
	 */
	protected void finalize()
	    throws Throwable
	{
	    if (MainData.DEBUG)
		System.out.println("DEBUG: SceneGraphData: GroupNode: finalize:");
	    this.clear();
	    super.finalize();
	}

        /**
         * new String(operator) throws NullPointerException on a null argument, so this setter
         * cannot put the operator back to null.
         */
        public void setOperator(String operator) { this.operator = new String(operator); }
        public String getOperator() { return operator; }

        public boolean add(Node node)
        {
            return arrayList.add(node);
        }

        /**
         * An index outside 0..size() is silently ignored and the list is left as it was.
         */
        public void add(int index, Node node)
        {
            try {
                arrayList.add(index, node);
            }
            catch (IndexOutOfBoundsException e) { }
        }

        /**
         * Same rule as add: an out-of-range index removes nothing and raises nothing.
         */
        public void remove(int index)
        {
            try {
                arrayList.remove(index);
            }
            catch (IndexOutOfBoundsException e) { }
        }

        /**
         * Inserts rather than replaces: the node goes in at index and later entries shift one
         * place up, so size grows by one. For a list of 2, set(2, n) appends and returns n, while
         * set(3, n) changes nothing and returns null.
         */
        public Node set(int index, Node node)
        {
            try {
                arrayList.add(index, node);
			}
            catch (IndexOutOfBoundsException e) {
                return null;
            }
            return node;
        }

        public void clear()
        {
            if (!arrayList.isEmpty())
                arrayList.clear();
        }

        public Iterator iterator()
        {
            return arrayList.iterator();
        }

        /**
         * Unlike add and remove, an out-of-range index here is not caught, and the
         * IndexOutOfBoundsException reaches the caller.
         */
        public Node get(int index)
        {
            return arrayList.get(index);
        }

        public int size()
        {
            return arrayList.size();
        }

        public boolean isEmpty()
        {
            return arrayList.isEmpty();
        }
    }

    /**
     * A group with an optional TransformNode; the parser gives that TransformNode a level one
     * deeper than the group, so its keys indent one step further than the group's own keys.
     */
    protected class TransformGroupNode
        extends GroupNode
    {
        protected TransformNode transformNode;

        TransformGroupNode() { super(); }

        public void setTransformNode(TransformNode transformNode) { this.transformNode = transformNode; }
        public TransformNode getTransformNode() { return transformNode; }
    }

    // LEAF CLASSES ------------------------------------------------------------

    //! BoxNode
    protected class BoxNode
        extends Node
    {
        /**
         * center and size stay null unless given, and are then left out of the output.
         * outsideValue and insideValue may hold any node kind, because parseBox reads them through
         * parseToken.
         */
        protected Vector3d center = null; // center
        protected Vector3d size = null; // size
        protected Node outsideValue = null;
        protected Node insideValue = null;

        BoxNode() { super(); }

        public void setCenter(double x, double y, double z)
            { center = new Vector3d(x, y, z); }
        public void setSize(double x, double y, double z)
            { size = new Vector3d(x, y, z); }

        public Vector3d getCenter() { return center; }
        public Vector3d getSize() { return size; }

        public void setOutsideValue(Node outsideValue) { this.outsideValue = outsideValue; }
        public void setInsideValue(Node insideValue) { this.insideValue = insideValue; }

        public Node getOutsideValue() { return outsideValue; }
        public Node getInsideValue() { return insideValue; }
    }

    /**
     * Filled by a single "value" key in the order r, g, b, alpha, beta; fields never given keep
     * Java's default of 0.
     */
    protected class Color5fNode
        extends Node
    {
        public float r;
        public float g;
        public float b;
        public float alpha;
        public float beta = 0;

        Color5fNode() { super(); }
    }

    //! VolumeNode
    protected class VolumeNode
        extends Node
    {
        protected Vector3d center = null; // center
        protected Vector3d size = null; // size
        protected Node outsideValue = null;
        /**
         * parseVolume sets localFileName only after FileChooserFactory.fileExists accepts the
         * name, and stores remoteFileName without a check. toString writes the local name and
         * toVsgString the remote one, both under the "filename" key.
         */
        protected String localFileName = null;
        protected String remoteFileName = null;
        protected String interpolation = null;

        VolumeNode() { super(); }

        public void setCenter(double x, double y, double z)
            { center = new Vector3d(x, y, z); }
        public void setSize(double x, double y, double z)
            { size = new Vector3d(x, y, z); }

        public Vector3d getCenter() { return center; }
        public Vector3d getSize() { return size; }

        public void setOutsideValue(Node outsideValue) { this.outsideValue = outsideValue; }
        public Node getOutsideValue() { return outsideValue; }

        public void setLocalFileName(String fileName) { this.localFileName = new String(fileName); }
        public String getLocalFileName() { return localFileName; }

        public void setRemoteFileName(String fileName)
        {
            this.remoteFileName = new String(fileName);
        }
        public String getRemoteFileName() { return remoteFileName; }

        public void setInterpolation(String interpolation) { this.interpolation = new String(interpolation); }
        public String getInterpolation() { return interpolation; }
    }

    // DATA MEMBER VARIABLES ---------------------------------------------------

    protected Node rootNode;

    // TRAVERSAL TYPE CONSTANTS -----------------------------------------------
    protected final static int TRAVERSE_ONLY     = 0;
    /**
     * Modes for the shared walk: with TRAVERSE_ONLY buildString appends nothing, BUILD_STRING
     * writes local volume file names and BUILD_VSG_STRING writes remote ones.
     */
    protected final static int BUILD_STRING      = 1;
    protected final static int BUILD_VSG_STRING  = 2;

    /**
     * Current mode, read by buildString and traverseVolume during a walk. traverse, toString and
     * toVsgString each set it before walking, and it keeps that value afterwards.
     */
    protected int traversalType = TRAVERSE_ONLY;

    /**
     * Text accumulated by buildString. toString and toVsgString reset it to empty before a build
     * and return it, or return null if the walk threw. Since this and traversalType are instance
     * fields, two builds running at once on one object would write into the same text.
     */
    private String outputString;

    // CONSTRUCTOR -------------------------------------------------------------

    //!! constructor
    /**
       <!-- Constructor. -->
    */
    SceneGraphData()
    {
    }

    // FINALIZE --------------------------------------------------------------

    protected void finalize()
	throws Throwable
    {
 	// Only the root reference is dropped; the nodes below it are not visited here.
 	if (MainData.DEBUG)
 	    System.out.println("DEBUG: SceneGraphData: finalize:");

 	rootNode = null;
    }

    // PUBLIC INTERFACE --------------------------------------------------------

    //! readFile reads a file containing a string representation of a volume scene graph

    public void readFile(String uri)
        throws FileNotFoundException
    {
        if (MainData.DEBUG)
            System.out.println("DEBUG: SceneGraphData: readFile: \"" + uri + "\"");

        // SRB URIs are detected here; with the cache enabled such a file is copied locally first,
        // and the copy's path is read instead of the URI.
        boolean isSrb = SrbFileChooser.isSrbUriString(uri);
        if (MainData.DEBUG)
            System.out.println("DEBUG: SceneGraphData: readFile: isSrb: " + isSrb);

        String fileName;
        if (isSrb && SrbFileChooser.getUseCache()) {
            String cachedUri = SrbFileChooser.copySrbFileToCache(uri);
            fileName = FileChooserFactory.uriStringToPath(cachedUri);
	}
        else {
            // A URI that uriStringToPath rejects with IllegalArgumentException is reported as
            // FileNotFoundException, the only checked exception this method declares.
            try {
                fileName = FileChooserFactory.uriStringToPath(uri);
            }
            catch (IllegalArgumentException e) {
                throw new FileNotFoundException("ERROR: SceneGraphData: readFile:\n" + e);
            }
	}

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(fileName));
        }
        catch (FileNotFoundException e) {
            // The message is rebuilt to name the resolved path, which may differ from the uri
            // argument.
            throw new FileNotFoundException("ERROR: SceneGraphData: readFile: \"" + fileName + "\":\n" + e);
        }

        StreamTokenizer st = new StreamTokenizer(br);
        // Line ends count as whitespace, so a node may span any number of lines and nextToken
        // never sees TT_EOL.
        st.eolIsSignificant(false);
        // Tokens starting with a digit, '.' or '-' become TT_NUMBER; nextToken rejects those, so
        // numbers are legal only where parseFloat reads them.
        st.parseNumbers();
        // Every character from the double quote up to '}' becomes a word character, which covers
        // letters, digits, '#', '_', brackets, braces and the double quote itself. So "{" and "}"
        // are words that must be set off by whitespace ("Group{" would be one word), and a quoted
        // file name arrives as one word with its quotes attached, which stripQuotes removes.
        st.wordChars('\"', '}');

        try {
            // The header must be the two words "#ST" and "V1", which is the line toString writes
            // first; any other start raises ParseException, which is printed below and leaves
            // rootNode untouched.
            assertString(st, "#ST");
            assertString(st, "V1");

            // read root node
            String token;
            // Only Group, TransformGroup and Box are accepted as the root; Volume and Color5f
            // nodes can appear only nested, through parseToken. Nothing after the root's closing
            // brace is read.
            token = nextToken(st);
            if (token.compareTo("Group") == 0) {
                // create Group node
                GroupNode groupNode = new GroupNode();
                // rootNode is assigned before its body is parsed, so a ParseException part-way
                // through leaves a partly filled tree as the root.
                rootNode = groupNode;
                // this is the root node
                groupNode.setLevel(0);
                parseGroup(st, groupNode);
            }
            else if (token.compareTo("TransformGroup") == 0) {
                // create Transformgroup node
                TransformGroupNode transformGroupNode = new TransformGroupNode();
                rootNode = transformGroupNode;
                // this is the root node
                transformGroupNode.setLevel(0);
                parseTransformGroup(st, transformGroupNode);
            }
            else if (token.compareTo("Box") == 0) {
                // create Box node
                BoxNode boxNode = new BoxNode();
                rootNode = boxNode;
                // this is the root node
                boxNode.setLevel(0);
                parseBox(st, boxNode);
            }
            else if (token.compareTo("TT_EOF") == 0) { // EOF
                return;
            }
            else {
                // unknown token
                System.out.println("ERROR: SceneGraphData: readFile: Unknown token: " + token);
            }
        }
        catch (ParseException e) {
            // Parse errors are printed, not passed to the caller, so a normal return from readFile
            // does not mean the whole file was read.
            e.printStackTrace();
        }
        try {
            // Reached both after a successful parse and after a printed ParseException.
            br.close();
        }
        catch (IOException e) {
            System.out.println("ERROR: SceneGraphData: readFile: " + e);
        }
    }

    // Utilities
    private String nextToken(StreamTokenizer st)
        throws ParseException
    {
        // Reads one token and returns it as a string: a word as its text, end of input as the
        // marker "TT_EOF", and any other single character as a one-character string. A number
        // token raises ParseException, so callers that expect a keyword or a brace never receive
        // one.
        if (st == null)
            throw new IllegalArgumentException("st is null");
	try {
	    st.nextToken();
	}
	catch (IOException e) {
	    System.out.println("ERROR: SceneGraphData: nextToken: " + e);
	    // An I/O error during tokenizing is raised as a ParseException.
	    throw new ParseException("ERROR: SceneGraphData: nextToken: " + e, 0);
	}
    	int tt = st.ttype;
	if (tt == StreamTokenizer.TT_EOF)
	    return new String("TT_EOF");
	else if (tt == StreamTokenizer.TT_EOL)
	    throw new ParseException("ERROR: SceneGraphData: nextToken: TT_EOL: Should be disabled.", 0);
	else if (tt == StreamTokenizer.TT_NUMBER)
	    throw new ParseException("ERROR: SceneGraphData: nextToken: TT_NUMBER: Expected TT_WORD.", 0);
	else if (tt == StreamTokenizer.TT_WORD)
	    return new String(st.sval);
	else
	    return new Character((char)tt).toString(); // single ordinary character
    }

    /**
     * Consumes one token and requires it to equal string exactly; assertString(st, "{") returns on
     * the word "{", but on "}" or at end of input ("TT_EOF") it throws ParseException.
     */
    private void assertString(StreamTokenizer st, String string)
        throws ParseException
    {
	if (st == null)
	    throw new IllegalArgumentException("st is null");
	if (string == null)
	    throw new IllegalArgumentException("string is null");

        String token = nextToken(st);
        if (token.compareTo(string) != 0)
            throw new ParseException("unexpected token \"" + token + "\"", 0);
    }

    /**
     * Reads the next token as a number and narrows it from double to float; a word, end of input
     * or any other character raises ParseException. Exponents are not parsed, so "1.5e3" reads as
     * 1.5 followed by the word "e3".
     */
    private float parseFloat(StreamTokenizer st)
        throws ParseException
    {
        if (st == null)
            throw new IllegalArgumentException("st is null");
        try {
    	    st.nextToken();
        }
        catch (IOException e) {
            System.out.println("ERROR: SceneGraphData: parseFloat: " + e);
            throw new ParseException("ERROR: SceneGraphData: parseFloat: " + e, 0);
        }
        int tt = st.ttype;
        if (tt == StreamTokenizer.TT_EOF)
            throw new ParseException("ERROR: SceneGraphData: parseFloat: TT_EOF: Reached EOF.", 0);
        else if (tt == StreamTokenizer.TT_EOL)
            throw new ParseException("ERROR: SceneGraphData: parseFloat: TT_EOL: Should be disabled.", 0);
        else if (tt == StreamTokenizer.TT_NUMBER)
            return (float)st.nval;
        else if (tt == StreamTokenizer.TT_WORD)
            throw new ParseException("ERROR: SceneGraphData: parseFloat: TT_WORD: Expected TT_NUMBER", 0);
        else
            throw new ParseException("ERROR: SceneGraphData: parseFloat: Unknown ttype = " + tt, 0);
    }

    // Parsers
    private void parseGroup(StreamTokenizer st, GroupNode groupNode)
        throws ParseException
    {

        // Accepts operator and children keys in any order until "}". Unlike parseTransformGroup,
        // an unknown token here ends parsing with ParseException instead of being skipped.
        assertString(st, "{");
        // The loop exits only on "}". A missing brace at end of input ends with a ParseException.
        for (String token; ; ) {
            token = nextToken(st);
            if (token.compareTo("operator") == 0) {
                token = nextToken(st);
                if (token.compareTo("Add") == 0) {
                    // parseAdd and parseOver only consume the empty "{ }" body; the operator name
                    // is what is recorded on the group.
                    parseAdd(st);
                    groupNode.setOperator("Add");
                }
                else if (token.compareTo("Over") == 0) {
                    parseOver(st);
                    groupNode.setOperator("Over");
                }
                else {
                    throw new ParseException("ERROR: SceneGraphData: parseGroup: Unexpected token: " + token, 0);
                }
            }
            else if (token.compareTo("children") == 0) {
                // parse children
		try {
		    // parseChildren already recovers from a bad child, so what reaches this catch is a
		    // failure in the list itself, such as a missing "[" or a number token. It is rethrown
		    // naming the key, after a note if the group was left with no children.
		    parseChildren(st, groupNode);
		}
		catch (ParseException pe) {
		    // if size of children == 0 then this group is useless
		    if (groupNode.size() == 0) {
			System.out.println("ERROR: SceneGraphData: parseGroup: groupNode.size == 0");
			System.out.println("ERROR: SceneGraphData: parseGroup: group has no children, don't add group to scenegraph");
		    }
		    throw new ParseException("ERROR: SceneGraphData: parseGroup: error parsing children: " + token +"\n" + pe, 0);
		}
            }
            else if (token.compareTo("}") == 0) {
                break;
            }
            else {
                throw new ParseException("WARNING: SceneGraphData: parseGroup: Ignoring unexpected token: " + token, 0);
            }
        }
    }

    private void parseTransformGroup(StreamTokenizer st, TransformGroupNode transformGroupNode)
        throws ParseException
    {
        // Same loop as parseGroup plus a transform key, but unknown tokens are printed and skipped
        // and only end of input aborts. A repeated transform or operator key replaces the earlier
        // value, while each children key appends to the same list.
        assertString(st, "{");
        for (String token; ; ) {
            token = nextToken(st);
            if (token.compareTo("transform") == 0) {
                // The key is followed by the type word, matching the "transform Transform {" text
                // that traverseTransformGroup writes.
                assertString(st, "Transform");
                TransformNode transformNode = new TransformNode();
                // One level below its group, so the transform's keys are written one step further
                // in than the group's own keys.
                transformNode.setLevel(transformGroupNode.getLevel() + 1);
                parseTransform(st, transformNode);
                transformGroupNode.setTransformNode(transformNode);
            }
            else if (token.compareTo("operator") == 0) {
                token = nextToken(st);
                if (token.compareTo("Add") == 0) {
                    parseAdd(st);
                    transformGroupNode.setOperator("Add");
                }
                else if (token.compareTo("Over") == 0) {
                    parseOver(st);
                    transformGroupNode.setOperator("Over");
                }
                else {
                    throw new ParseException("ERROR: SceneGraphData: ParseTransformGroup: Unexpected token: " + token, 0);
                }
            }
            else if (token.compareTo("children") == 0) {
                parseChildren(st, transformGroupNode);
            }
            else if (token.compareTo("}") == 0) {
                break;
            }
            else {
                if (token.compareTo("TT_EOF") == 0)
                    throw new ParseException("ERROR: SceneGraphData: parseTransformGroup: Unexpected end of file", 0);
                // ignore unknown token
                System.out.println("WARNING: SceneGraphData: parseTransformGroup: Ignoring unexpected token: " + token);
            }
        }
    }

    private void parseTransform(StreamTokenizer st, TransformNode transformNode)
        throws ParseException
    {
        assertString(st, "{");
        // Unknown keys are only warned about. A transform cut off at end of file ends with a
        // ParseException, and the same holds for parseTransformGroup, parseBox, parseColor5f and
        // parseVolume.
        for (String token; ; ) {
            token = nextToken(st);
            if (token.compareTo("translation") == 0) {
                // Arguments are evaluated left to right, so the three numbers are taken in x, y, z
                // order; a missing or non-numeric value throws from parseFloat before the node is
                // changed.
                transformNode.setTrans(parseFloat(st),
                                        parseFloat(st),
                                        parseFloat(st));
            }
            else if (token.compareTo("scale") == 0) {
                transformNode.setScale(parseFloat(st),
                                        parseFloat(st),
                                        parseFloat(st));
            }
            else if (token.compareTo("rotation") == 0) {
                // Four numbers are stored as a quaternion in x, y, z, w order, the order
                // traverseTransform writes them.
                transformNode.setRotat(parseFloat(st),
                                        parseFloat(st),
                                        parseFloat(st),
                                        parseFloat(st));
            }
            else if (token.compareTo("}") == 0) {
                break;
            }
            else {
                if (token.compareTo("TT_EOF") == 0)
                    throw new ParseException("ERROR: SceneGraphData: parseTransform: Unexpected end of file", 0);
                // ignore unknown token
                System.out.println("WARNING: SceneGraphData: parseTransform: Ignoring unexpected token: " + token);
            }
        }
    }

    private void parseAdd(StreamTokenizer st)
        throws ParseException
    {
        // The operator body must be exactly "{" then "}" as two tokens; anything inside fails the
        // second assert.
        assertString(st, "{");
        assertString(st, "}");
    }

    private void parseOver(StreamTokenizer st)
        throws ParseException
    {
        // Same as parseAdd: only an empty body is accepted.
        assertString(st, "{");
        assertString(st, "}");
    }

    private void parseChildren(StreamTokenizer st, GroupNode groupNode)
        throws ParseException
    {
        // Each child is parsed one level deeper than the group and appended in file order. A child
        // that fails is dropped together with the tokens up to the next "]", and the children
        // already added stay. For "[ Box { } Bogus Box { } ]" the first Box is kept, "Bogus" fails
        // in parseToken, "Box { }" is skipped, and the group ends with one child.
        assertString(st, "[");
        for (String token; ; ) {
            token = nextToken(st);
            if (token.compareTo("]") == 0) {
                break;
            }
            try {
                groupNode.add(parseToken(st, token, groupNode.getLevel() + 1));
            }
            catch (ParseException e) {
                if (MainData.DEBUG)
                    System.out.println("DEBUG: SceneGraphData: parseChildren: caught ParseException:\n" + e);
                // skip the rest of the children list
                token = nextToken(st);
                // Reaching end of input here also ends the skip.
                while (token.compareTo("]") != 0 && token.compareTo("TT_EOF") != 0) {
                    token = nextToken(st);
                }
                break;
            }
        }
    }

    private void parseBox(StreamTokenizer st, BoxNode boxNode)
        throws ParseException
    {
        // Unknown keys are skipped with a warning. outsideValue and insideValue read the next word
        // as a node type and parse a whole nested node at the box's level + 1.
        assertString(st, "{");
        for (String token; ; ) {
            token = nextToken(st);
            if (token.compareTo("center") == 0) {
                boxNode.setCenter(parseFloat(st),
                                        parseFloat(st),
                                        parseFloat(st));
            }
            else if (token.compareTo("size") == 0) {
                boxNode.setSize(parseFloat(st),
                                        parseFloat(st),
                                        parseFloat(st));
            }
            else if (token.compareTo("outsideValue") == 0) {
                token = nextToken(st);
                // A ParseException from the nested node passes up through parseBox unchanged.
                Node curNode = parseToken(st, token, boxNode.getLevel() + 1);
                boxNode.setOutsideValue(curNode);
            }
            else if (token.compareTo("insideValue") == 0) {
                token = nextToken(st);
                Node curNode = parseToken(st, token, boxNode.getLevel() + 1);
                boxNode.setInsideValue(curNode);
            }
            else if (token.compareTo("}") == 0) {
                break;
            }
            else {
                if (token.compareTo("TT_EOF") == 0)
                    throw new ParseException("ERROR: SceneGraphData: parseBox: Unexpected end of file", 0);
                // ignore unknown token
                System.out.println("WARNING: SceneGraphData: parseBox: Ignoring unexpected token: " + token);
            }
        }
    }

    private void parseColor5f(StreamTokenizer st, Color5fNode curNode)
        throws ParseException
    {
        assertString(st, "{");
        for (String token; ; ) {
            token = nextToken(st);
            if (token.compareTo("value") == 0) {
            	// All five numbers are read before any field is assigned, so a short list throws
            	// and leaves the node's earlier values in place.
            	float r      = parseFloat(st);
            	float g      = parseFloat(st);
            	float b     = parseFloat(st);
            	float alpha = parseFloat(st);
            	float beta  = parseFloat(st);
		curNode.r    = r;
		curNode.g    = g;
		curNode.b    = b;
		curNode.alpha= alpha;
		curNode.beta = beta;
            }
            else if (token.compareTo("}") == 0) {
                break;
            }
            else {
                if (token.compareTo("TT_EOF") == 0)
                    throw new ParseException("ERROR: SceneGraphData: parseColor5f: Unexpected end of file", 0);
                // ignore unknown token
                System.out.println("WARNING: SceneGraphData: parseColor5f: Ignoring unexpected token: " + token);
            }
        }
    }

    private void parseVolume(StreamTokenizer st, VolumeNode volumeNode)
        throws ParseException
    {
        // Reads center, size, an optional nested outsideValue node, and three string keys whose
        // values have their surrounding quotes removed.
        assertString(st, "{");
        for (String token; ; ) {
            token = nextToken(st);
            if (token.compareTo("center") == 0) {
                volumeNode.setCenter(parseFloat(st),
                                        parseFloat(st),
                                        parseFloat(st));
            }
            else if (token.compareTo("size") == 0) {
                volumeNode.setSize(parseFloat(st),
                                        parseFloat(st),
                                        parseFloat(st));
            }
            else if (token.compareTo("outsideValue") == 0) {
                token = nextToken(st);
                Node curNode = parseToken(st, token, volumeNode.getLevel() + 1);
                volumeNode.setOutsideValue(curNode);
            }
            else if (token.compareTo("filename") == 0) {
                token = nextToken(st);
                String fileName = stripQuotes(token);

		// A local file that does not exist shows a message dialog and then throws; inside a
		// children list, parseChildren catches this, drops the volume and skips ahead to "]".
		if (!FileChooserFactory.fileExists(fileName)) {
                    JOptionPane.showMessageDialog(null, "ERROR: Reading scene graph: file does not exist: \"" + fileName + "\"");
		    throw new ParseException("ERROR: SceneGraphData: parseVolume: file does not exist: " + fileName, 0);
		}

                volumeNode.setLocalFileName(fileName);
            }
            else if (token.compareTo("remoteFilename") == 0) {
                // The remote name is stored without any existence check.
                token = nextToken(st);
                String fileName = stripQuotes(token);
                volumeNode.setRemoteFileName(fileName);
            }
            else if (token.compareTo("interpolation") == 0) {
                token = nextToken(st);
                String interpolation = stripQuotes(token);
                volumeNode.setInterpolation(interpolation);
            }
            else if (token.compareTo("}") == 0) {
                break;
            }
            else {
                if (token.compareTo("TT_EOF") == 0)
                    throw new ParseException("ERROR: SceneGraphData: parseVolume: Unexpected end of file", 0);
                // ignore unknown token
                System.out.println("WARNING: SceneGraphData: parseVolume: Ignoring unexpected token: " + token);
            }
        }
    }

    /**
     * Removes one leading and one trailing double quote only when both are present: a token
     * "vol.raw" with its quotes gives vol.raw, while a token with no quotes or with just one comes
     * back unchanged as a copy.
     */
    private String stripQuotes(String quotedString)
    {
        if (quotedString.startsWith("\"") && quotedString.endsWith("\"")) {
            String strippedString = quotedString.substring(1, quotedString.length() - 1);
            return strippedString;
        }
        return new String(quotedString);
    }

    private Node parseToken(StreamTokenizer st, String token, int level)
        throws ParseException
    {
        // Maps a node-type word to a new node and sets its level before parsing, so the node's own
        // parser can give nested nodes level + 1. Any other word, including the end-of-input
        // marker, throws ParseException.
        Node curNode = null;
        if (token.compareTo("Group") == 0) {
            // create Group node
            GroupNode groupNode = new GroupNode();
            // set node level
            groupNode.setLevel(level);
            // parse group
            parseGroup(st, groupNode);
            curNode = groupNode;
        }
        else if (token.compareTo("TransformGroup") == 0) {
            // create TransformGroup node
            TransformGroupNode transformGroupNode = new TransformGroupNode();
            // set node level
            transformGroupNode.setLevel(level);
            // parse group
            parseTransformGroup(st, transformGroupNode);
            curNode = transformGroupNode;
        }
        else if (token.compareTo("Box") == 0) {
            // create Box node
            BoxNode boxNode = new BoxNode();
            // set node level
            boxNode.setLevel(level);
            // parse box
            parseBox(st, boxNode);
            curNode = boxNode;
        }
        else if (token.compareTo("Volume") == 0) {
            // create Volume node
            VolumeNode volumeNode = new VolumeNode();
            // set node level
            volumeNode.setLevel(level);
            // parse volume
            parseVolume(st, volumeNode);
            curNode = volumeNode;
        }
        else if (token.compareTo("Color5f") == 0) {
            // create Color5f node
            Color5fNode color5fNode = new Color5fNode();
            // set node level
            color5fNode.setLevel(level);
            // parse color
            parseColor5f(st, color5fNode);
            curNode = color5fNode;
        }
        else {
            throw new ParseException("ERROR: SceneGraphData: parseToken: Unknown token: " + token, 0);
        }
        return curNode;
    }



    //! traverse traverses this scene graph.
    /**
       This method traverses a tree of nodes and their branches.
    */
    public void traverse()
        throws Exception
    {
        // In this mode buildString appends nothing, so the walk only visits nodes and prints
        // errors; outputString keeps its earlier value.
        traversalType = TRAVERSE_ONLY;
        traverseNode(rootNode);
    }

    //! print prints this scene graph.
    public void print()
    {
	// A failed build yields null, which PrintWriter.print writes as the text "null".
	PrintWriter out = new PrintWriter(System.out);
	out.print(this.toString());
	// The writer is flushed, not closed, so System.out stays open.
	out.flush();
    }

    //! writeFile writes a string representation of the scene graph.
    /**
       This method writes the string representation to the file given by fileName.
    */
    public void writeFile(String fileName)
    {
        RandomAccessFile fileOut = null;
        File file = null;
        try {
            // Failures at either opening step are printed, and the method returns without writing.
            file = FileChooserFactory.createFile(fileName);
        }
        catch (FileNotFoundException e) {
            System.out.println("ERROR: SceneGraphData: writeFile: failed creating file: " + e);
            return;
        }
        try {
            fileOut = new RandomAccessFile(file, "rw");
        }
        catch (FileNotFoundException e) {
            System.out.println("ERROR: SceneGraphData: writeFile: failed constructing RandomAccessFile" + e);
            return;
        }
        try {
            // writeBytes keeps only the low eight bits of each char, so characters above 0xFF in
            // file names are not written as given.
            fileOut.writeBytes(this.toString());
            // The file is opened for update rather than replaced, so this cuts off any tail left
            // from a longer earlier file: if it held 500 bytes and 300 were just written,
            // setLength(300) removes the last 200.
            fileOut.setLength(fileOut.getFilePointer());
            fileOut.close();
        }
        catch (IOException e) {
            System.out.println("ERROR: SceneGraphData: writeFile: " + e);
        }
    }

    //! toString returns a string representation of the scene graph using local file names.
    /**
       This method returns a string of the scene graph representation.
    */
    public String toString()
    {
        // The header written here is the one readFile requires. If rootNode is null, only the
        // header is returned, because traverseNode prints an error and returns.
        outputString = new String();
        traversalType = BUILD_STRING;
        buildString(0, "#ST V1\n");
        try {
            traverseNode(rootNode);
        }
        catch (Exception e) {
            System.out.println("ERROR: SceneGraphData: toString: exception: " + e);
            outputString = null;
        }
        return outputString;
    }

    //! toVsgString returns a vsg representation of the scene graph using remote file names
    public String toVsgString()
    {
	// Same build as toString, except that traverseVolume writes each volume's remote file name,
	// still under the "filename" key, and leaves out the local name.
	outputString = new String();
	traversalType = BUILD_VSG_STRING;
	buildString(0, "#ST V1\n");
	try {
	    traverseNode(rootNode);
	}
	catch (Exception e) {
	    System.out.println("ERROR: SceneGraphData: toVsgString: exception: " + e);
            outputString = null;
	}
	return outputString;
    }

    private void buildString(int level, String string)
    {
        // Indents by four spaces per level, then appends. Writers pass level 0 for text that
        // continues a line already indented, such as "Group {" after "outsideValue ". A group at
        // level 1 writes "children [" at level 2, which gives eight spaces.
        if (traversalType == BUILD_STRING || traversalType == BUILD_VSG_STRING) {
            // prepend indentation
            for (int i = 0; i < level; i++) {
                outputString = outputString.concat("    ");
            }
            // concatenate string
            outputString = outputString.concat(string);
        }
    }

    // Numbers are written without an exponent (6.123E-17 becomes 0.00000000000000006123),
    // because the StreamTokenizer of readFile does not parse exponents.
    private static String plain(double value)
    {
        return java.math.BigDecimal.valueOf(value).toPlainString();
    }

    // PROTECTED INTERFACE -----------------------------------------------------


    //! traverseNode traverses single node
    protected void traverseNode(Node node)
        throws Exception
    {
        if (node == null) {
            System.out.println("ERROR: SceneGraphData: traverseNode: node is null");
            return;
        }

        // Dispatch is on the exact runtime class name, so a TransformGroupNode is never handled as
        // a plain GroupNode, as an instanceof test on GroupNode would do; a TransformNode or any
        // other class reaching here is only reported.
        String nodeClassName = node.getClass().getName();
        if (nodeClassName.compareTo("vis.view.volume.SceneGraphData$GroupNode") == 0) {
            traverseGroup((GroupNode)node);
        }
        else if (nodeClassName.compareTo("vis.view.volume.SceneGraphData$TransformGroupNode") == 0) {
            traverseTransformGroup((TransformGroupNode)node);
        }
        else if (nodeClassName.compareTo("vis.view.volume.SceneGraphData$BoxNode") == 0) {
            traverseBox((BoxNode)node);
        }
        else if (nodeClassName.compareTo("vis.view.volume.SceneGraphData$VolumeNode") == 0) {
            traverseVolume((VolumeNode)node);
        }
        else if (nodeClassName.compareTo("vis.view.volume.SceneGraphData$Color5fNode") == 0) {
            traverseColor5f((Color5fNode)node);
        }
        else {
            System.out.println("ERROR: SceneGraphData: traverseNode: Unknown node class name: " + nodeClassName);
        }
        node = null;
    }

    protected void traverseGroup(GroupNode groupNode)
        throws Exception
    {
        int level = groupNode.getLevel();
        // The opening line is not indented, because the caller has already written the indentation
        // or key in front of it; keys then go at level + 1 and the closing brace at level.
        buildString(0, "Group {\n");
        String operator = groupNode.getOperator();
        // A group whose operator was never set is written without an operator key.
        if (operator != null)
            buildString(level + 1, "operator ");
        if (operator == null) {
            // no operator to write
        }
        else if (operator.compareTo("Add") == 0) {
            buildString(0, "Add { }\n");
        }
        else if (operator.compareTo("Over") == 0) {
            buildString(0, "Over { }\n");
        }
        else {
            System.out.println("ERROR: SceneGraphData: TraverseGroup: Unknown operator: " + operator);
            return;
        }
        // Written even for an empty list, giving "children [" followed by "]" on the next line,
        // which parseChildren reads back as no children.
        buildString(level + 1, "children [\n");
        traverseChildren(groupNode);
        buildString(level + 1, "]\n");
        buildString(level, "}\n");
    }

    protected void traverseTransformGroup(TransformGroupNode transformGroupNode)
        throws Exception
    {
        int level = transformGroupNode.getLevel();
        // The transform is written before the operator; the parser accepts the keys in either
        // order.
        buildString(0, "TransformGroup {\n");
        // A TransformGroup with no transform key parsed has a null node here and is written
        // without a transform key.
        TransformNode transformNode = transformGroupNode.getTransformNode();
        if (transformNode != null) {
            buildString(level + 1, "transform ");
            traverseTransform(transformNode);
        }
        String operator = transformGroupNode.getOperator();
        if (operator != null)
            buildString(level + 1, "operator ");
        if (operator == null) {
            // no operator to write
        }
        else if (operator.compareTo("Add") == 0) {
            buildString(0, "Add { }\n");
        }
        else if (operator.compareTo("Over") == 0) {
            buildString(0, "Over { }\n");
        }
        else {
            System.out.println("ERROR: SceneGraphData: traverseTransformGroup: Unknown operator: " + operator);
            return;
        }
        buildString(level + 1, "children [\n");
        traverseChildren(transformGroupNode);
        buildString(level + 1, "]\n");
        buildString(level, "}\n");
    }

    protected void traverseTransform(TransformNode transformNode)
    {
        int level = transformNode.getLevel();
        // Uses the transform's own level, one below its group, so the translation, scale and
        // rotation lines indent one step past the group's keys.
        buildString(0, "Transform {\n");
        Vector3d trans = transformNode.getTrans();
        if (trans != null)
            buildString(level + 1, "translation " + plain(trans.x) + " " + plain(trans.y) + " " + plain(trans.z) + "\n");
        Vector3d scale = transformNode.getScale();
        if (scale != null)
            buildString(level + 1, "scale " + plain(scale.x) + " " + plain(scale.y) + " " + plain(scale.z) + "\n");
        Quat4d rotat = transformNode.getRotat();
        if (rotat != null)
            buildString(level + 1, "rotation " + plain(rotat.x) + " " + plain(rotat.y) + " " + plain(rotat.z) + " " + plain(rotat.w) + "\n");
        buildString(level, "}\n");
    }

    protected void traverseChildren(GroupNode groupNode)
        throws Exception
    {
        // Each child's indentation is written here at the group's level + 1, the same column as
        // "children [", and the child then writes its opening word at level 0. An exception from
        // one child is printed and the loop moves on, so later siblings are still written.
        Iterator iter = groupNode.iterator();
        int level = groupNode.getLevel();
        while (iter.hasNext()) {
            Node curNode = (Node)iter.next();
            buildString(level + 1, "");
            try {
                traverseNode(curNode);
            }
            catch (Exception e) {
                System.out.println("ERROR: SceneGraphData: traverseChildren: exception: " + e);
            }
        }
    }

    protected void traverseBox(BoxNode boxNode)
        throws Exception
    {
        int level = boxNode.getLevel();
        // Nested value nodes follow their key on the same line and carry their own level, one
        // deeper than the box, so their closing braces line up with the box's keys.
        buildString(0, "Box {\n");
        Vector3d center = boxNode.getCenter();
        if (center != null)
            buildString(level + 1, "center " + plain(center.x) + " " + plain(center.y) + " " + plain(center.z) + "\n");
        Vector3d size = boxNode.getSize();
        if (size != null)
            buildString(level + 1, "size " + plain(size.x) + " " + plain(size.y) + " " + plain(size.z) + "\n");
        Node node = boxNode.getOutsideValue();
        if (node != null) {
            buildString(level + 1, "outsideValue ");
            traverseNode(node);
        }
        node = boxNode.getInsideValue();
        if (node != null) {
            buildString(level + 1, "insideValue ");
            traverseNode(node);
        }
        buildString(level, "}\n");
    }

    protected void traverseColor5f(Color5fNode color5fNode)
    {
    	int level = color5fNode.getLevel();
    	// Written on a single line whatever the level. The float fields are widened to double
    	// before plain converts them, so a value stored from 0.1 prints as 0.10000000149011612.
    	buildString(0, "Color5f { value "
		+ plain(color5fNode.r)     + " "
		+ plain(color5fNode.g)     + " "
		+ plain(color5fNode.b)    + " "
		+ plain(color5fNode.alpha) + " "
		+ plain(color5fNode.beta)  + " }\n");
    }

    protected void traverseVolume(VolumeNode volumeNode)
        throws Exception
    {
        int level = volumeNode.getLevel();
        // Writes center and size, then outsideValue, then the file name chosen by traversalType,
        // then interpolation; remoteFilename is never written under its own key, so text from
        // toString read back has no remote name.
        buildString(0, "Volume {\n");
        Vector3d center = volumeNode.getCenter();
        if (center != null)
            buildString(level + 1, "center " + plain(center.x) + " " + plain(center.y) + " " + plain(center.z) + "\n");
        Vector3d size = volumeNode.getSize();
        if (size != null)
            buildString(level + 1, "size " + plain(size.x) + " " + plain(size.y) + " " + plain(size.z) + "\n");
        Node outsideNode = volumeNode.getOutsideValue();
        if (outsideNode != null) {
            buildString(level + 1, "outsideValue ");
            traverseNode(outsideNode);
        }
        // get filename
        if (traversalType == BUILD_STRING) {
            String localFileName = volumeNode.getLocalFileName();
            if (localFileName != null)
                buildString(level + 1, "filename \"" + localFileName + "\"\n");
        }
        else if (traversalType == BUILD_VSG_STRING) {
            String remoteFileName = volumeNode.getRemoteFileName();
            if (remoteFileName != null)
                buildString(level + 1, "filename \"" + remoteFileName + "\"\n");
        }

        // add interpolation
        String interpolation = volumeNode.getInterpolation();
        // Written inside quotes, which readFile removes again through stripQuotes.
        if (interpolation != null)
            buildString(level + 1, "interpolation \"" + interpolation + "\"\n");

        buildString(level, "}\n");
    }

}
