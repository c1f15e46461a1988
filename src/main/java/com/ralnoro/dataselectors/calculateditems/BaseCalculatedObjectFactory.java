package com.ralnoro.dataselectors.calculateditems;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.expressions.visuals.DataSourceTreeInterface;
import com.ralnoro.expressions.visuals.FunctionTreeInterface;
import com.ralnoro.expressions.visuals.OperationListInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.parser.ExpressionIdentifier;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.Cube;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Member;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Writes calculated items to a business model as data items whose expression is the item's text naming the
 * model's items as &lt;&lt;label&gt;&gt; (a ResourceAwareStringExpression in the factory's resource scope), and
 * reads the model for an item editor: its measures, OLAP levels and members (from the model's cube), its
 * resources, the server's functions and the operators of a calculation. A numeric calculation over an
 * aggregate item, or any numeric calculation on OLAP data, is itself summarized.
 */
public abstract class BaseCalculatedObjectFactory implements CalculatedObjectFactoryInterface {

    /** The most members or values a list gives unless set otherwise. */
    public static final int DEFAULT_GOVERNING_LIMIT = 1000;

    private static final String RB_KEY = "BaseCalculatedObjectFactory.";
    private static final String[] OPERATORS = { "+", "-", "*", "/", "(", ")" };

    protected BusinessModel _businessModel;
    protected ResourceScope _resourceScope;
    private Locale locale;
    private ImageIconFactoryInterface imageIconFactory;
    private int maxOutputObservations = DEFAULT_GOVERNING_LIMIT;
    private final CommonLoggerInterface log = LoggerRepository2.getLogger(BaseCalculatedObjectFactory.class.getName(), null);

    public BaseCalculatedObjectFactory(BusinessModel businessModel, ResourceScope resourceScope) {
        this(businessModel, resourceScope, Locale.getDefault());
    }

    public BaseCalculatedObjectFactory(BusinessModel businessModel, ResourceScope resourceScope, Locale locale) {
        _businessModel = businessModel;
        _resourceScope = resourceScope;
        this.locale = locale;
    }

    public BusinessModel getBusinessModel() {
        return _businessModel;
    }

    public ResourceScope getResourceScope() {
        return _resourceScope;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setImageIconFactory(ImageIconFactoryInterface imageIconFactory) {
        this.imageIconFactory = imageIconFactory;
    }

    public int getMaxOutputObservations() {
        return maxOutputObservations;
    }

    public void setMaxOutputObservations(int max) {
        maxOutputObservations = max;
    }

    public boolean getLevelHasMembers() {
        return _businessModel.getStructure() != null && _businessModel.getStructure().isOLAP();
    }

    // ------------------------------------------------------------------ calculated items

    /**
     * @return the model's own data items (and its parents' when asked) whose expression is a calculation's
     *         text; references to items are not calculated items of the model.
     */
    public List getBusinessModelCalculatedItemObjects(boolean includeBaseModels) {
        List items = new ArrayList();
        for (Iterator it = _businessModel.getObjects(includeBaseModels, DataItem.class).iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            if (!(di instanceof DataItemReference) && di.getExpression() instanceof StringExpression) {
                items.add(di);
            }
        }
        return items;
    }

    public CalculatedItemInterface newCalculatedItem(CalculatedItemInterface toBeCloned) {
        Object bmObject = toBeCloned instanceof BaseCalculatedItemAdapter
                ? ((BaseCalculatedItemAdapter) toBeCloned).getBusinessObject() : null;
        CalculatedItemInterface copy = newCalculatedItemFromBusinessObject(bmObject);
        copy.setName(toBeCloned.getName());
        copy.setDescription(toBeCloned.getDescription());
        copy.setExpression(toBeCloned.getExpression());
        copy.setExpressionType(toBeCloned.getExpressionType());
        return copy;
    }

    /**
     * Makes a data item of the model from the item and adds it to the model.
     *
     * @return the data item, or null when the item's name is empty or its expression is refused.
     */
    public Object newBusinessModelCalculatedItemObject(CalculatedItemInterface item) {
        try {
            DataItem di = _businessModel.newDataItem();
            write(di, item);
            _businessModel.addBusinessItem(di);
            return di;
        } catch (MetadataException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes the item's name, description and expression to the data item; nothing changes when the item's
     * name is empty or its expression is refused.
     */
    public boolean updateBusinessModelCalculatedItemObject(Object bmObject, CalculatedItemInterface item) {
        try {
            write((DataItem) bmObject, item);
            return true;
        } catch (MetadataException e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    private void write(DataItem di, CalculatedItemInterface item) throws MetadataException {
        if (item.getName() == null || item.getName().trim().length() == 0) {
            throw new MetadataException(RB.getStringResource(RB_KEY, "nameRequired.txt", locale));
        }
        ExpressionInterface e = newExpression(item);
        di.setLabel(item.getName());
        di.setDescription(item.getDescription());
        di.setExpression(e);
        boolean olap = getLevelHasMembers();
        boolean summarized = item.convertToExpressionType(item.getExpressionType(), olap) == ExpressionInterface.TYPE_NUMERIC
                && (olap || refersToAggregate((ResourceAwareStringExpression) e));
        di.setUsage(summarized ? DataItemActionType.USAGE_AGGREGATE : DataItemActionType.USAGE_CATEGORY);
    }

    /**
     * @return the item's text as an expression naming the model's resources, of the item's type.
     * @throws MetadataException when the text is empty or names an item the model does not have.
     */
    public ExpressionInterface newExpression(CalculatedItemInterface item) throws MetadataException {
        String text = item.getExpression() == null ? "" : item.getExpression().trim();
        if (text.length() == 0) {
            throw new MetadataException(RB.getStringResource(RB_KEY, "expressionRequired.txt", locale));
        }
        int type = item.convertToExpressionType(item.getExpressionType(), getLevelHasMembers());
        ResourceAwareStringExpression e = new ResourceAwareStringExpression(text, type, _businessModel, _resourceScope);
        for (Iterator it = e.getExpressionIdentifiers().iterator(); it.hasNext();) {
            ExpressionIdentifier id = (ExpressionIdentifier) it.next();
            if (id.getBusinessModelResource() == null) {
                throw new MetadataException(MessageFormat.format(RB.getStringResource(RB_KEY, "unknownItem.txt.fmt", locale),
                        new Object[] { id.getText() }));
            }
        }
        return e;
    }

    /** @return true when the expression names an item whose values are summarized. */
    private static boolean refersToAggregate(ResourceAwareStringExpression e) {
        for (Iterator it = e.getResources(DataItem.class, 0).iterator(); it.hasNext();) {
            if (((DataItem) it.next()).getUsage() == DataItemActionType.USAGE_AGGREGATE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the data item out of the model; a failure is logged.
     */
    public void removeBusinessModelCalculatedItemObject(Object bmObject) {
        try {
            _businessModel.removeBusinessItem(bmObject);
        } catch (MetadataException e) {
            log.error(e.getMessage(), e);
        }
    }

    public boolean canRemoveAllCalculatedItems() {
        return true;
    }

    /**
     * @return the format the resources give for values of the item's type
     *         (BaseCalculatedObjectFactory.Format.&lt;type&gt;.txt), or null when they give none.
     */
    public String getFormatFromResources(DataItem dataItem) {
        String[] types = { null, null, "Numeric", null, "Date", "Time", "Datetime" };
        int type = dataItem.getExpressionType();
        if (type < 0 || type >= types.length || types[type] == null) {
            return null;
        }
        String key = RB_KEY + "Format." + types[type] + ".txt";
        String format = RB.getStringResource(key, locale);
        return key.equals(format) ? null : format;
    }

    public void setFormat(DataItem dataItem, String format) {
        dataItem.setFormat(format);
    }

    // ------------------------------------------------------------------ measures, levels, members

    /** @return the labels of the model's summarized items. */
    public String[] getMeasureNames() {
        return (String[]) getMeasureNameMap().keySet().toArray(new String[0]);
    }

    /** @return the labels of the model's summarized items mapped to their IDs, which an expression names. */
    public Map getMeasureNameMap() {
        Map measures = new LinkedHashMap();
        for (Iterator it = _businessModel.getObjects(true, DataItem.class).iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            if (di.getUsage() == DataItemActionType.USAGE_AGGREGATE && !measures.containsKey(di.getLabel())) {
                measures.put(di.getLabel(), di.getIntraModelID());
            }
        }
        return measures;
    }

    public String[] getLevelNames(boolean includeHierarchyName) {
        return (String[]) getLevelNameMap(includeHierarchyName).keySet().toArray(new String[0]);
    }

    /**
     * @return the captions of the cube's levels, as "dimension.level" when asked, mapped to their unique names;
     *         empty for relational data, or when the cube cannot be read (the failure is logged).
     */
    public Map getLevelNameMap(boolean includeHierarchyName) {
        Map names = new LinkedHashMap();
        try {
            for (Iterator it = levels().iterator(); it.hasNext();) {
                Level level = (Level) it.next();
                names.put(levelName(level, includeHierarchyName), level.getUniqueName());
            }
        } catch (MetadataException e) {
            log.error(e.getMessage(), e);
        }
        return names;
    }

    /**
     * @param levelName a level's unique name or a name getLevelNames gives.
     * @return the captions of its members, at most getMaxOutputObservations; none for an unknown level, or when
     *         the cube cannot be read (the failure is logged).
     */
    public String[] getMemberNames(String levelName) {
        List names = new ArrayList();
        try {
            for (Iterator it = levels().iterator(); it.hasNext();) {
                Level level = (Level) it.next();
                if (levelName != null && (levelName.equals(level.getUniqueName())
                        || levelName.equals(levelName(level, true)) || levelName.equals(levelName(level, false)))) {
                    for (Iterator m = level.getMembers().iterator(); m.hasNext() && names.size() < maxOutputObservations;) {
                        names.add(((Member) m.next()).getCaption());
                    }
                    break;
                }
            }
        } catch (MetadataException e) {
            log.error(e.getMessage(), e);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    private static String levelName(Level level, boolean includeHierarchyName) {
        return includeHierarchyName ? level.getDimensionName() + "." + level.getCaption() : level.getCaption();
    }

    private Cube cube() {
        List sources = _businessModel.getObjects(true, DataSourceCube.class);
        return sources.isEmpty() ? null : ((DataSourceCube) sources.get(0)).getCube();
    }

    private List levels() throws MetadataException {
        List levels = new ArrayList();
        Cube cube = cube();
        if (cube != null) {
            for (Iterator d = cube.getDimensions().iterator(); d.hasNext();) {
                for (Iterator h = ((Dimension) d.next()).getHierarchies().iterator(); h.hasNext();) {
                    levels.addAll(((Hierarchy) h.next()).getLevels());
                }
            }
        }
        return levels;
    }

    // ------------------------------------------------------------------ trees and lists for an editor

    /** A tree of resources or functions. */
    static class Tree extends DefaultTreeModel implements DataSourceTreeInterface, FunctionTreeInterface {
        private static final long serialVersionUID = 1L;

        Tree(DefaultMutableTreeNode root) {
            super(root);
        }
    }

    /** @return the business tree, with the physical tree beside it when the scope includes physical resources. */
    public DataSourceTreeInterface getDataSourceTree() {
        if (!_resourceScope.includesPhysical()) {
            return getBusinessDataSourceTree();
        }
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(String.valueOf(_businessModel.getName()));
        root.add(businessNode());
        root.add(physicalNode());
        return new Tree(root);
    }

    /** @return the model's data items. */
    public DataSourceTreeInterface getBusinessDataSourceTree() {
        return new Tree(businessNode());
    }

    /** @return the cube's dimensions, levels and measures, or the columns of the model's tables. */
    public DataSourceTreeInterface getPhysicalDataSourceTree() {
        return new Tree(physicalNode());
    }

    /** @return the model's prompts. */
    public DataSourceTreeInterface getPromptDataSourceTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(RB.getStringResource(RB_KEY, "Prompts.txt", locale));
        addAll(root, _businessModel.getObjects(BusinessModel.INCLUDE_PARENTS | BusinessModel.INCLUDE_REFERENCED, Prompt.class));
        return new Tree(root);
    }

    /** @return the functions the model's server supports. */
    public FunctionTreeInterface getFunctionListTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(RB.getStringResource(RB_KEY, "Functions.txt", locale));
        try {
            ServerProperties sp = _businessModel.getServerProperties();
            if (sp != null) {
                addAll(root, sp.getFunctions());
            }
        } catch (MetadataException e) {
            log.error(e.getMessage(), e);
        }
        return new Tree(root);
    }

    /** @return the operators of a calculation: + - * / ( ). */
    public OperationListInterface getOperationList() {
        class Operations extends DefaultListModel implements OperationListInterface {
            private static final long serialVersionUID = 1L;
        }
        Operations operations = new Operations();
        for (int i = 0; i < OPERATORS.length; i++) {
            operations.addElement(OPERATORS[i]);
        }
        return operations;
    }

    private DefaultMutableTreeNode businessNode() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(RB.getStringResource(RB_KEY, "BusinessItems.txt", locale));
        addAll(root, _businessModel.getObjects(true, DataItem.class));
        return root;
    }

    private DefaultMutableTreeNode physicalNode() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(RB.getStringResource(RB_KEY, "PhysicalItems.txt", locale));
        Cube cube = cube();
        if (cube != null) {
            try {
                for (Iterator d = cube.getDimensions().iterator(); d.hasNext();) {
                    Dimension dim = (Dimension) d.next();
                    DefaultMutableTreeNode dimNode = new DefaultMutableTreeNode(dim);
                    for (Iterator h = dim.getHierarchies().iterator(); h.hasNext();) {
                        addAll(dimNode, ((Hierarchy) h.next()).getLevels());
                    }
                    root.add(dimNode);
                }
            } catch (MetadataException e) {
                log.error(e.getMessage(), e);
            }
            addAll(root, cube.getMeasures());
            return root;
        }
        Map tables = new LinkedHashMap();
        for (Iterator it = _businessModel.getObjects(true, DataItem.class).iterator(); it.hasNext();) {
            ExpressionInterface e = ((DataItem) it.next()).getExpression();
            if (e instanceof Column) {
                Column c = (Column) e;
                List columns = (List) tables.get(c.getTableName());
                if (columns == null) {
                    tables.put(c.getTableName(), columns = new ArrayList());
                }
                if (!columns.contains(c)) {
                    columns.add(c);
                }
            }
        }
        for (Iterator it = tables.entrySet().iterator(); it.hasNext();) {
            Map.Entry table = (Map.Entry) it.next();
            DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode(table.getKey());
            addAll(tableNode, (List) table.getValue());
            root.add(tableNode);
        }
        return root;
    }

    private static void addAll(DefaultMutableTreeNode parent, List userObjects) {
        for (Iterator it = userObjects.iterator(); it.hasNext();) {
            parent.add(new DefaultMutableTreeNode(it.next(), false));
        }
    }
}
