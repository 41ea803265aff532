/*
 * Turns a nested prefix expression such as "(and, ${a}, (or, ${b}, ${c}))" into a tree of Node
 * objects, then folds that tree into one QFilter. Each leaf's filter comes from the key map given
 * to the constructor. execute strips the outer brackets. parse builds the tree recursively with
 * help from findRightBre, findNextCharFrom and nextCharAtFrom. calcNodeWithOp then combines each
 * node's children bottom-up with and or or.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.CharUtils;

/**
 * 将约束组合表达式解析成树形结构、并转换成具体的过滤条件
 */
public class ConstraintGroupExpParser {
    private static final Log logger = LogFactory.getLog(ConstraintGroupExpParser.class);

    private static final String tpl = "${%s}";

    private String exp;
    private Map<String, QFilter> keyMap;

    /**
     * Both arguments must be non-null, because execute calls keyMap.toString() and searches exp.
     */
    public ConstraintGroupExpParser(String exp, Map<String, QFilter> keyMap) {
        this.exp = exp;
        this.keyMap = keyMap;
    }

    /**
     * 表达式语法树节点，形如：(and, ${var1}, (or, ${var2}, ${var3}))
     */
    public static class Node {
        /**
         * calcNodeWithOp reads keyMap only for type "2" and recurses only for type "1".
         */
        String type; // 节点类型 1-op， 2-var
        String name;
        List<Node> childList;

        {
            // Runs before the constructor body, so every Node starts with an empty, non-null child
            // list.
            childList = Lists.newArrayList();
        }

        public Node(String name) {
            this.name = name;
        }

        public void appendChild(Node child) {
            childList.add(child);
        }

        /**
         * createNode has already appended the node to parent, so children keep their call order,
         * which is the order calcNodeWithOp folds them in.
         */
        public static Node createOpNode(String name, Node parent) {
            Node node = createNode(name, parent);
            node.type = "1";
            return node;
        }

        public static Node createLeafNode(String name, Node parent) {
            Node node =  createNode(name, parent);
            node.type = "2";
            return node;
        }

        public static Node createNode(String name, Node parent) {
            Node node =  new Node(name);
            if (parent != null) {
                parent.appendChild(node);
            }
            return node;
        }

        /**
         * Renders the subtree for logging, one node per line, with one more leading tab for each
         * level, e.g. "└---and" then "\t└---a".
         */
        public static String print(Node root) {
            StringBuilder sb = new StringBuilder();

            printHelper(root, "\t", sb);

            return sb.toString();
        }

        private static void printHelper(Node root, String start, StringBuilder sb) {
            if (root == null) {
                return;
            }

            String mid = start.substring(0, start.lastIndexOf('\t'));
            sb.append(mid).append("└---").append(root.name).append("\r\n");
            if (root.childList == null) {
                return;
            }

            for (Node node : root.childList) {
                printHelper(node, start + "\t", sb);
            }
        }
    }

    /**
     * 将表达式解析成树形结构，再递归遍历生成过滤条件
     */
    public QFilter execute() {
        logger.info("before execute: exp = {} ,keyMap = {}", this.exp, this.keyMap.toString());

        String tempExp = this.exp;
        Node node = null;

        // Text before the first "(" is ignored, and an expression with no "(" yields null.
        int startIndex = tempExp.indexOf("(");
        if (startIndex == -1) {
            return null;
        }

        // This is the index of the matching ")", so the substring drops both outer brackets:
        // "(and, ${a})" gives "and, ${a}".
        int lastIndex = findRightBre(tempExp, startIndex);
        String substring = tempExp.substring(startIndex + 1, lastIndex);

        Node root = parse(substring, node);
        logger.info("exp tree is : \r\n{}", Node.print(root));
        QFilter filter = calcNode(root, keyMap);

        logger.info("end execute: exp = {}", filter);
        return filter;
    }

    private QFilter calcNode(Node root, Map<String, QFilter> keyMap) {
        String name = root.name;
        List<Node> childList = root.childList;
        if (!childList.isEmpty()) {
            return calcNodeWithOp(childList, name, keyMap);
        }
        return null;
    }

    /**
     * Folds children left to right. A leaf contributes a copy of its keyMap filter, and an
     * operator child contributes the result of recursing with its own name. Each later result is
     * joined to the running filter with op. Example: "(and, ${a}, (or, ${b}, ${c}))" gives
     * copy(a).and(copy(b).or(copy(c))).
     */
    private QFilter calcNodeWithOp(List<Node> childList, String op, Map<String, QFilter> keyMap) {
        QFilter qFilter = null;
        for (Node curNode : childList) {

            QFilter curNodeFilter = null;
            String type = curNode.type;
            QFilter filter = keyMap.get(curNode.name);
            // A leaf missing from keyMap, or an operator with no children, contributes null.
            if (filter != null && type.equals("2")) {
                curNodeFilter = filter.copy();
            }
            if ("1".equals(type) && !curNode.childList.isEmpty()) {
                curNodeFilter = calcNodeWithOp(curNode.childList, curNode.name, keyMap);
            }
            // Null results that come before any filter are skipped, because the next child's
            // filter then becomes the start.
            if (qFilter == null) {
                qFilter = curNodeFilter;
            } else {
                switch (op) {
                    case "and":
                        qFilter = qFilter.and(curNodeFilter);
                        break;
                    case "or":
                        qFilter = qFilter.or(curNodeFilter);
                        break;
                    // An op other than exactly "and" or "or", e.g. one with surrounding spaces,
                    // keeps only the first non-null child's filter.
                    default:
                }
            }
        }

        return qFilter;
    }

    /**
     * Makes an operator node from the text before the first comma, attaches it to node, then scans
     * the rest. A "$" adds a leaf named by the text between the next "{" and "}". A "(" parses the
     * bracketed group recursively as a child. Anything else is stepped over. start always marks
     * the last character consumed, since findNextCharFrom looks from start + 1.
     */
    public Node parse(String exp, Node node) {

        final int firstSep = exp.indexOf(',');
        String op = exp.substring(0, firstSep);
        Node opNode = Node.createOpNode(op, node);

        int start = firstSep;
        int end = exp.length();

        while (start < end) {
            String nextChar = findNextCharFrom(exp, start);
            if ("$".equals(nextChar)) {
                int vbegin = nextCharAtFrom(exp, start, '{');
                int vend = nextCharAtFrom(exp, start, '}');
                String vname = exp.substring(vbegin + 1, vend);
                Node.createLeafNode(vname, opNode);
                start = vend;
            } else if ("(".equals(nextChar)) {
                int startIndex = nextCharAtFrom(exp, start, '(');
                int lastIndex = findRightBre(exp, startIndex);
                String substring = exp.substring(startIndex + 1, lastIndex);
                parse(substring, opNode);
                start = lastIndex;
            } else {
                // Commas, and the null returned once only spaces remain, just advance start, so
                // the loop ends at the end of the text.
                start++;
                continue;
            }
        }

        return opNode;
    }

    /**
     * Looks one character ahead and counts nesting depth, returning the index where the depth
     * drops to zero. Returns -1 if start is not "(" or the brackets never balance. For "((x))"
     * from 0, the depth goes 2, 1, 0 and 4 is returned.
     */
    private int findRightBre(String exp, int start) {
        if (exp.charAt(start) != '(') {
            return -1;
        }
        int leftCount = 1;
        int begin = start;
        while (begin < exp.length()) {
            if (leftCount == 0) {
                return begin;
            }
            String nextChar = begin + 1 < exp.length() ? String.valueOf(exp.charAt(begin + 1)) : null;
            if ("(".equals(nextChar)) {
                leftCount++;
            } else if (")".equals(nextChar)) {
                leftCount--;
            }
            begin++;
        }

        return -1;
    }

    /**
     * Skips spaces after start. If the next character is 'a' it returns three characters, if 'o'
     * two, otherwise that one character, such as "$", "(" or ",". Returns null when start is 0 or
     * only spaces follow.
     */
    private String findNextCharFrom(String exp, int start) {
        if (start == 0) {
            return null;
        }
        int startIndex = start + 1;
        int endIndex = start + 1;
        while (endIndex < exp.length()) {
            if (CharUtils.compare(exp.charAt(endIndex), ' ') == 0) { // 空格
                startIndex++;
                endIndex++;
            } else if (CharUtils.compare(exp.charAt(endIndex), 'a') == 0) { //and
                return exp.substring(startIndex, startIndex + 3);
            } else if (CharUtils.compare(exp.charAt(endIndex), 'o') == 0) { // or
                return exp.substring(startIndex, startIndex + 2);
            } else {
                return exp.substring(startIndex, startIndex + 1);
            }
        }
        return null;
    }

    /**
     * Mirror of findNextCharFrom looking backwards: returns "(", or the three or two characters
     * that end at a 'd' or an 'r'.
     */
    private String findPreCharFrom(String exp, int start) {
        if (start == 0) {
            return null;
        }
        int startIndex = start - 1;
        int endIndex = start - 1;
        while (startIndex >= 0) {
            if (CharUtils.compare(exp.charAt(endIndex), ' ') == 0) { // 空格
                startIndex--;
                endIndex--;
            } else if (CharUtils.compare(exp.charAt(endIndex), 'd') == 0) { //and
                startIndex = endIndex - 2;
                break;
            } else if (CharUtils.compare(exp.charAt(endIndex), 'r') == 0) { // or
                startIndex = endIndex - 1;
                break;
            } else if (CharUtils.compare(exp.charAt(endIndex), '(') == 0) { //(
                return "(";
            }
        }
        return exp.substring(startIndex, endIndex + 1);
    }

    /**
     * Returns the position of cha at or after start as an index in exp, e.g. start 3 with "{"
     * three characters on gives 6; returns -1 if cha is absent.
     */
    private int nextCharAtFrom(String exp, int start, char cha) {
        int index = exp.substring(start).indexOf(cha);
        if (index >= 0) {
            return start + index;
        }
        return index;
    }

}
