/*
 * Turns the WHERE tree of the current statement into three extra query parameters. It adds the
 * three keys to the names the parent provides. The filter key becomes a string of XML predicate
 * elements, and the start and end keys each become a single date value. getParameter asks
 * getAdWordsValue first and falls back to the parent provider when that gives null or an empty
 * string. getAdWordsValue walks the tree with appendPredicates or appendDateRange, which descend
 * through logical nodes and act on comparison leaves, writing into the StringBuilder they are
 * handed. Both walks reject an OR anywhere in the tree, and each skips the columns the other
 * handles.
 */
package SelriRex;

import java.util.List;

public class AdWordsFilterParser extends ParameterProvider {

         /**
          * Parameter keys this provider answers; getAdWordsValue compares the requested key to
          * them ignoring case.
          */
         private static String FILTER_NAME = "AdWordsFilter";
        private static String START_DATE_NAME = "AdWordsStartDate";
        private static String END_DATE_NAME = "AdWordsEndDate";

        /**
         * Adds the three keys after the names the parent returns, writing into that same list, so
         * the parent must return a list that allows add.
         */
        @Override
        public List<String> getParameterNames() {
                List names = super.getParameterNames();
                names.add(FILTER_NAME);
                names.add(START_DATE_NAME);
                names.add(END_DATE_NAME);

                return names;
        }
       
        /**
         * Keys this class knows take priority over the parent. An empty result also comes from an
         * unknown key or from a WHERE clause with no usable predicates, and it passes the key on
         * to the parent instead.
         */
        @Override
        public String getParameter(String key, RuntimeContext runtimeContext) throws ReplicationException
        {
                        String value = getAdWordsValue(key, runtimeContext);
                        if (value == null || value.length() <= 0) {
                                value = super.getParameter(key, runtimeContext);
                        }
                return value;
        }
       
        /**
         * Dispatches on the key to one tree walk, starting from the WHERE node of the statement's
         * select and using the runtime parameters to resolve placeholders; a null WHERE node gives
         * an empty string.
         */
        private String getAdWordsValue(String key, RuntimeContext runtimeContext) throws ReplicationException 
        {

                if (key.equalsIgnoreCase(FILTER_NAME)) 
                {
                        StringBuilder buffer = new StringBuilder();
                        appendPredicates (runtimeContext.statement.getSelect().where, buffer, runtimeContext.parameters);
                        return buffer.toString();
                }
                else if (key.equalsIgnoreCase(START_DATE_NAME)) 
                {
                        StringBuilder buffer = new StringBuilder();
                        appendDateRange(runtimeContext.statement.getSelect().where, buffer, runtimeContext.parameters, "startdate");
                        return buffer.toString();
                }
                else if (key.equalsIgnoreCase(END_DATE_NAME)) 
                {
                        StringBuilder buffer = new StringBuilder();
                        appendDateRange(runtimeContext.statement.getSelect().where, buffer, runtimeContext.parameters, "enddate");
                        return buffer.toString();
                }
                else 
                {
                        return "";
                }
        }

        /**
         * Appends one predicates element per comparison leaf, left subtree before right, mapping
         * each SQL operator to a function name. Throws on OR, on an unrecognized operator and on
         * LIKE patterns that have no matching function.
         */
        private void appendPredicates (WhereNode whereNode, StringBuilder result, List<SelectItem> params) throws ReplicationException 
        {
                if (whereNode == null) return;
               
                if (whereNode instanceof LogicalNode) {
                        LogicalNode logical = (LogicalNode)whereNode;
                        // Any logical operator other than Or is treated as a conjunction: both
                        // sides are walked and their predicates concatenated.
                        switch (logical.operator) {
                                case Or: {
                                        // An OR fails the whole conversion, even when its branches
                                        // hold only date columns.
                                        throw AdWordsMessages.newFormattedException ("Google AdWords Query Validation", AdWordsMessages.MSG_OR_UNSUPPORTED, new Object[0]);
		                }
                                default: {
		                        appendPredicates (logical.left, result, params);
		                        appendPredicates (logical.right, result, params);
		                        break;
		                }
                        }
                } else {
                        // Every non-logical node is taken to be a comparison; any other node type
                        // would raise ClassCastException here.
                        ComparisonNode comparison = (ComparisonNode)whereNode;
               
                        // Upper-casing lets lowercase like, not like, in and not in match the
                        // checks below.
                        String operator = comparison.operator.toUpperCase();
                        String name = comparison.column.name;
                        String value = comparison.value.literal.toString();

                        //skip startdate and enddate, these are handled by appendDateRange.
                        if (name.equalsIgnoreCase("startdate") || name.equalsIgnoreCase("enddate")) 
                        {
                                // Date columns, in any letter case, contribute nothing here, so a
                                // query with only date conditions yields an empty filter.
                                return;
                        }
               
                        // A placeholder is replaced by its bound value when the lookup finds one
                        // that is not null; otherwise the literal text stays as the value.
                        if (comparison.value.isParameter() && params != null) {
                                SelectItem p = ParameterLookup.find (params, comparison.value.literal);
                                if (p != null && p.value != null) {
                                        value = p.value.toString();
                                }
                        }
                       
                        String functionName = "";
                       
                        boolean multiVal = false;
               
                        // Chooses the function name; LIKE and NOT LIKE also strip every percent
                        // sign from the value once the name is chosen.
                        if (operator.equals("=")) {
                                functionName = "EQUALS";
                        } else if (operator.equals("<>") || operator.equals("!=")) {
                                functionName = "NOT_EQUALS";
                        } else if (operator.equals(">=")) {
                                functionName = "GREATER_THAN_EQUALS";
                        } else if (operator.equals("<=")) {
                                functionName = "LESS_THAN_EQUALS";
                        } else if (operator.equals("<")) {
                                functionName = "LESS_THAN";
                        } else if (operator.equals(">")) {
                                functionName = "GREATER_THAN";
                        } else if (operator.equals("LIKE")) {
                        // Worked cases: '%abc%' gives CONTAINS_IGNORE_CASE with abc, and 'abc%'
                        // gives STARTS_WITH with abc. 'a%b' has no percent sign at either end, so
                        // it gives EQUALS, and the replace below turns the value into ab.
                        if (value.startsWith("%") && value.endsWith("%"))
                        {
                                functionName = "CONTAINS_IGNORE_CASE";
                        }
                        else if (value.startsWith("%"))
                        {
                            // A pattern with only a leading percent sign, such as '%abc', has no
                            // matching function and is rejected.
                            throw AdWordsMessages.newFormattedException ("Google AdWords Query Validation", AdWordsMessages.MSG_ENDS_WITH_LIKE_UNSUPPORTED, new Object[0]);
                        }
                        else if (value.endsWith("%"))
                        {
                                functionName = "STARTS_WITH";
                        }
                        else
                        {
                                functionName = "EQUALS";
                        }
                        value = value.replace("%","");
                    } else if (operator.equals("NOT LIKE")) {
                        // NOT LIKE maps only a pattern wrapped in percent signs or one with none;
                        // '%abc' and 'abc%' are both rejected.
                        if (value.startsWith("%") && value.endsWith("%"))
                        {
                                functionName = "DOES_NOT_CONTAIN_IGNORE_CASE";
                        }
                        else if (value.startsWith("%"))
                        {
                            throw AdWordsMessages.newFormattedException ("Google AdWords Query Validation", AdWordsMessages.MSG_ENDS_WITH_NOT_LIKE_UNSUPPORTED, new Object[0]);
                        }
                        else if (value.endsWith("%"))
                        {
                            throw AdWordsMessages.newFormattedException ("Google AdWords Query Validation", AdWordsMessages.MSG_STARTS_WITH_NOT_LIKE_UNSUPPORTED, new Object[0]);
                        }
                        else
                        {
                                functionName = "NOT_EQUALS";
                        }
                        value = value.replace("%","");
                    } else if (operator.equals("IN")) {
                                // IN and NOT IN take their values from the ValueList below rather
                                // than from the single value string.
                                multiVal = true;
                        functionName = "IN";
                        } else if (operator.equals("NOT IN")) {
                                multiVal = true;
                                functionName = "NOT_IN";
                        } else {
                                // Any other operator is rejected, with the upper-cased operator
                                // text passed into the message.
                                throw AdWordsMessages.newFormattedException ("Google AdWords Query Validation", AdWordsMessages.MSG_UNRECOGNIZED_OPERATOR, new Object[] { operator });
                        }
               
                        //build values
                        StringBuilder vals = new StringBuilder(64);
               
                        // For list operators the comparison's value must be a ValueList. Each
                        // element becomes its own values element, and a placeholder whose lookup
                        // finds no bound value is left out of the list.
                        if (multiVal) {
                                ValueList inList = (ValueList) comparison.value;
                                //adds the list of values to a filter predicate in the XML
                                for (int j=0; j < inList.size(); j++) {
                                        if (inList.get(j).isParameter() && params != null) {
                                                SelectItem sp = ParameterLookup.find (params, inList.get(j).literal);
                                                if (sp != null && sp.value != null) {
                                                        vals.append("<values>" + XmlPathWriter.escape(String.valueOf(sp.value)) + "</values>");
                                                }
                                        } else {
                                                vals.append("<values>" + XmlPathWriter.escape(String.valueOf(inList.get(j).literal)) + "</values>");
                                        }
                                }
                        } 
                        else 
                        {
                                //builds the filter predicate for a single value
                                        vals.append("<values>" + XmlPathWriter.escape(value) + "</values>");
                        }
               
                        // Example: status = 'ACTIVE' appends
                        // <predicates><field>status</field><operator>EQUALS</operator><values>ACTIVE</values></predicates>,
                        // with the field spelled as the column is written in the query.
                        result.append("<predicates>" +
                                        "<field>" + name + "</field>" + 
                                        "<operator>" + functionName + "</operator>" + 
                                        vals.toString() + "</predicates>");
                }
        }

         /**
          * Finds the comparison on the given date column and appends its value. Other columns are
          * ignored, but an OR, a non-equals operator on that column, or a second comparison on it
          * throws.
          */
         private void appendDateRange (WhereNode whereNode, StringBuilder result, List<SelectItem> params, String name) throws ReplicationException 
        {
                if (whereNode == null) return;
               
                if (whereNode instanceof LogicalNode) {
                        LogicalNode logical = (LogicalNode)whereNode;
                        switch (logical.operator) {
                                case Or: {
                                    throw AdWordsMessages.newFormattedException ("Google AdWords Query Validation", AdWordsMessages.MSG_OR_UNSUPPORTED, new Object[0]);
                                }
                                default: {
                                        appendDateRange (logical.left, result, params, name);
                                        appendDateRange (logical.right, result, params, name);
                                        break;
                                }
                        }
                } else 
                {
                        ComparisonNode comparison = (ComparisonNode)whereNode;
               
                        String operator = comparison.operator.toUpperCase();
                        String colName = comparison.column.name;
                        String value = comparison.value.literal.toString();
                       
                        // The column match ignores case, so StartDate in the query matches the
                        // startdate name passed in.
                        if (!colName.equalsIgnoreCase(name)) 
                        {
                                return;
                        }
               
                        if (comparison.value.isParameter() && params != null) {
                                SelectItem p = ParameterLookup.find (params, comparison.value.literal);
                                if (p != null && p.value != null) {
                                        value = p.value.toString();
                                }
                        }
                       
                        // Only equality is accepted for a date column, so a condition such as
                        // startdate >= x is rejected rather than turned into a bound.
                        if (!operator.equals("=")) 
                        {
                                throw AdWordsMessages.newFormattedException ("Google AdWords Query Validation", AdWordsMessages.MSG_OPERATOR_COLUMN_MISMATCH, new Object[] { operator, name });
                        }
               
                        // A non-empty buffer means an earlier leaf already matched this column, so
                        // repeating a condition on the same date column fails.
                        if (result.length() > 0) 
                        {
                                throw AdWordsMessages.newFormattedException ("GetAdWordsReportData", AdWordsMessages.MSG_DATE_SINGLE_VALUE, new Object[0]);
                        }
                        
                        // The value is appended as written in the query or as bound to its
                        // placeholder.
                        result.append(value);
                }
        }
}
