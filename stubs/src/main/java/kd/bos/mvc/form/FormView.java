// Stand-in for the platform class kd.bos.mvc.form.FormView: only the members this project calls, plus the host's event entry points.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormLayouts;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A shown form. {@link #show(FormShowParameter)} opens one: it attaches the plug-ins registered for
 * the form id and runs their start (setView, initialize, preOpenForm, loadCustomControlMetas - these
 * four see no model yet -, registerListener, getEntityType, createNewData/afterCreateNewData or afterLoadData,
 * beforeBindData, afterBindData). The public event methods ({@link #click}, {@link #itemClick},
 * {@link #invokeOperation}, {@link #upload}, {@link #answerConfirm}, {@link #close}...) deliver what
 * the web client would send. What the plug-ins show, open, hide, lock or set stays here to be read.
 * An open view is kept in the session ({@link SessionManager}) under its page id.
 */
public class FormView implements IFormView {
    /** One message, notification or confirm box a plug-in showed. */
    public static final class Notice {
        public final String type;
        public final String message;
        public final String detail;
        public final MessageBoxOptions options;
        public final ConfirmCallBackListener callBack;
        public final String customValue;
        private boolean answered;

        Notice(String type, String message, String detail, MessageBoxOptions options,
            ConfirmCallBackListener callBack, String customValue) {
            this.type = type;
            this.message = message;
            this.detail = detail;
            this.options = options;
            this.callBack = callBack;
            this.customValue = customValue;
        }

        @Override
        public String toString() {
            return type + ": " + message + (detail == null ? "" : " (" + detail + ")");
        }
    }

    /** The state a view shares with its plug-in-less twin ({@link #getViewNoPlugin}). */
    private static final class State {
        final Map<String, String> pageCache = new LinkedHashMap<>();
        final Map<String, Control> controls = new LinkedHashMap<>();
        final Map<String, Boolean> visible = new LinkedHashMap<>();
        final Map<String, Boolean> enable = new LinkedHashMap<>();
        final List<String> updatedKeys = new ArrayList<>();
        final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
        final List<Notice> notices = new ArrayList<>();
        final List<FormView> shownViews = new ArrayList<>();
        final List<String> invokedOperations = new ArrayList<>();
        final List<String> downloads = new ArrayList<>();
        final List<String> openedUrls = new ArrayList<>();
        final List<Object[]> clientCalls = new ArrayList<>();
        final List<IFormView> sentActions = new ArrayList<>();
        Object returnData;
        LocaleString loading;
        boolean closed;
        RuntimeException openError;
    }

    protected FormShowParameter parameter;
    protected FormDataModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private State state = new State();
    /** While the form's metadata is built (up to loadCustomControlMetas) there is no model yet. */
    private boolean buildingMetadata;

    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return state.pageCache.get(key);
        }

        @Override
        public void put(String key, String value) {
            state.pageCache.put(key, value);
        }

        @Override
        public void remove(String key) {
            state.pageCache.remove(key);
        }
    };

    /** A view with an empty parameter and model, not shown. */
    public FormView() {
        this(new FormShowParameter());
    }

    public FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.model = new FormDataModel();
        this.model.addChangeListener(args -> forEachPlugin(p -> p.propertyChanged(args)));
    }

    /** Opens a form (a list for a ListShowParameter) and runs the start of its plug-ins. */
    public static FormView show(FormShowParameter parameter) {
        FormView view = parameter instanceof ListShowParameter ? new ListView((ListShowParameter) parameter)
            : new FormView(parameter);
        view.open();
        return view;
    }

    /** Forgets every open view (for a fresh run). */
    public static void closeAll() {
        SessionManager.clear();
    }

    /** Runs the start of the form: see the class comment for the order. */
    public void open() {
        SessionManager.putView(getPageId(), this);
        buildingMetadata = true;
        attachPlugins(parameter.getFormConfig().getPlugins());
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        forEachPlugin(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            buildingMetadata = false;
            state.closed = true;
            SessionManager.removeView(getPageId());
            return;
        }
        List<String> configured = parameter.getFormConfig().getPlugins();
        if (!configured.equals(pluginClassNames())) {
            // preOpenForm switched the form: the plug-ins of the new form take over.
            attachPlugins(configured);
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        forEachPlugin(p -> p.loadCustomControlMetas(metas));
        for (Map<String, Object> item : metas.getItems()) {
            state.controlMetadata.put(String.valueOf(item.get("id")), item);
        }
        buildingMetadata = false;
        EventObject viewEvent = new EventObject(this);
        forEachPlugin(p -> p.registerListener(viewEvent));
        loadData();
        forEachPlugin(p -> p.beforeBindData(viewEvent));
        forEachPlugin(p -> p.afterBindData(viewEvent));
    }

    private void attachPlugins(List<String> classNames) {
        plugins.clear();
        for (String className : classNames) {
            try {
                Object plugin = Class.forName(className).getDeclaredConstructor().newInstance();
                if (plugin instanceof AbstractFormPlugin) {
                    plugins.add((AbstractFormPlugin) plugin);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create form plug-in " + className, e);
            }
        }
        forEachPlugin(p -> p.setView(this));
        forEachPlugin(AbstractFormPlugin::initialize);
    }

    private List<String> pluginClassNames() {
        List<String> names = new ArrayList<>();
        for (AbstractFormPlugin plugin : plugins) {
            names.add(plugin.getClass().getName());
        }
        return names;
    }

    /** The entity type (as the plug-ins may change it), then the stored object or new data. */
    protected void loadData() {
        MainEntityType entityType = getEntityId() == null ? null : EntityMetadataCache.getDataEntityType(getEntityId());
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(this, entityType);
        forEachPlugin(p -> p.getEntityType(typeArgs));
        if (typeArgs.getNewEntityType() != null) {
            entityType = typeArgs.getNewEntityType();
        }
        model.setDataEntityType(entityType);
        DynamicObject stored = loadStored();
        if (stored != null) {
            model.setDataEntity(stored);
            EventObject loaded = new EventObject(this);
            forEachPlugin(p -> p.afterLoadData(loaded));
            return;
        }
        BizDataEventArgs newData = new BizDataEventArgs(this);
        forEachPlugin(p -> p.createNewData(newData));
        if (newData.getDataEntity() instanceof DynamicObject) {
            model.setDataEntity((DynamicObject) newData.getDataEntity());
        } else {
            model.setDataEntity(entityType == null ? new DynamicObject() : (DynamicObject) entityType.createInstance());
        }
        EventObject created = new EventObject(this);
        forEachPlugin(p -> p.afterCreateNewData(created));
    }

    /** The stored object a bill parameter names by primary key, or null. */
    private DynamicObject loadStored() {
        if (!(parameter instanceof BillShowParameter) || ((BillShowParameter) parameter).getPkId() == null) {
            return null;
        }
        Object pkId = ((BillShowParameter) parameter).getPkId();
        if (pkId instanceof String && ((String) pkId).matches("-?\\d+")) {
            pkId = Long.valueOf((String) pkId); // the primary keys of the store are long numbers
        }
        Map<Object, DynamicObject> loaded = BusinessDataServiceHelper.loadFromCache(new Object[] {pkId}, getEntityId());
        return loaded.isEmpty() ? null : loaded.values().iterator().next();
    }

    protected void forEachPlugin(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    // ---------------------------------------------------------------- events from the client

    /** A click on the control with this key. */
    public void click(String key) {
        getControl(key).click();
    }

    /** A click on an item of the toolbar with this key. */
    public void itemClick(String toolbarKey, String itemKey) {
        Control toolbar = getControl(toolbarKey);
        ((Toolbar) toolbar).itemClick(itemKey, itemKey);
    }

    /** The user changed a head field (plug-ins get propertyChanged with old and new value). */
    public void setValue(String key, Object value) {
        model.setValue(key, value);
    }

    /** The user changed a field in an entry row. */
    public void setValue(String key, Object value, int row) {
        model.setValue(key, value, row);
    }

    /** Files uploaded through the (image) control with this key. */
    public void upload(String key, Object... urls) {
        ((Image) getControl(key)).upload(urls);
    }

    /** The count-down control with this key reached zero. */
    public void countDownEnd(String key) {
        ((CountDown) getControl(key)).countDownEnd();
    }

    /** The client polls the progress bar with this key; returns the progress the plug-ins report. */
    public int progress(String key) {
        return ((ProgressBar) getControl(key)).progress();
    }

    /** The user opens the selection list of the base-data field with this key (row -1 on the head). */
    public BeforeF7SelectEvent beforeF7Select(String key, int row) {
        return ((BasedataEdit) getControl(key)).beforeF7Select(model.getProperty(key), row);
    }

    /** A click on a hyperlink field (of an entry row). */
    public void hyperLinkClick(String fieldName, int row) {
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, row);
        forEachPlugin(p -> p.hyperLinkClick(evt));
    }

    /** The user answers the last confirm box not yet answered. */
    public void answerConfirm(MessageBoxResult result) {
        Notice confirm = null;
        for (Notice notice : state.notices) {
            if ("confirm".equals(notice.type) && !notice.answered) {
                confirm = notice;
            }
        }
        if (confirm == null) {
            throw new IllegalStateException("No confirm box is open on " + parameter.getFormId());
        }
        confirm.answered = true;
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, confirm.callBack.getCallBackId(), result,
            confirm.customValue);
        forEachPlugin(p -> p.confirmCallBack(evt));
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return parameter.getFormConfig().getEntityTypeId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return buildingMetadata ? null : model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /**
     * The control with this key: made once (plug-ins get onGetControl first), of the type the form
     * layout gives for it (a plain {@link Control} if the layout names none).
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = state.controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            forEachPlugin(p -> p.onGetControl(args));
            control = FormLayouts.createControl(parameter.getFormId(), key);
            if (control == null) {
                control = new Control();
                control.setKey(key);
            }
            control.setView(this);
            state.controls.put(key, control);
        }
        return (T) control;
    }

    /** Adds controls (and the items of containers among them) to the controls found by key. */
    @Override
    public void createControlIndex(List<Control> controls) {
        for (Control control : controls) {
            control.setView(this);
            state.controls.put(control.getKey(), control);
            if (control instanceof Container) {
                createControlIndex(((Container) control).getItems());
            }
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        state.controlMetadata.put(key, metadata);
    }

    @Override
    public IFormView getParentView() {
        String parentPageId = parameter.getParentPageId();
        return SessionManager.getCurrent().getView(parentPageId);
    }

    /** The top of the chain of parent views. */
    @Override
    public IFormView getMainView() {
        IFormView view = this;
        while (view.getParentView() != null) {
            view = view.getParentView();
        }
        return view;
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    /** The view of that page without its plug-ins: same data and state, no plug-in events. */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        FormView view = (FormView) SessionManager.getCurrent().getView(pageId);
        if (view == null) {
            return null;
        }
        FormView twin = view instanceof ListView ? new ListView((ListShowParameter) view.parameter)
            : new FormView(view.parameter);
        twin.model = view.model;
        twin.state = view.state;
        return twin;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IClientViewProxy.class) {
            IClientViewProxy proxy = (key, methodName, args) -> state.clientCalls.add(new Object[] {key, methodName, args});
            return (T) proxy;
        }
        return ServiceFactory.getService(serviceClass);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            state.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            state.enable.put(key, enable);
        }
    }

    @Override
    public void updateView() {
        state.updatedKeys.add("");
    }

    @Override
    public void updateView(String key) {
        state.updatedKeys.add(key);
    }

    @Override
    public void updateView(String key, int row) {
        state.updatedKeys.add(key + "#" + row);
    }

    @Override
    public void updateView(String key, int row, int col) {
        state.updatedKeys.add(key + "#" + row + "#" + col);
    }

    /**
     * Opens the form as a child of this one (its parent page is this page unless the parameter names
     * another). The child opens as it would in its own request: an error while it starts stays on the
     * child ({@link #getOpenError()}) and does not reach this form's plug-in.
     */
    @Override
    public void showForm(FormShowParameter child) {
        if (child.getParentPageId() == null) {
            child.setParentPageId(getPageId());
        }
        if (child.getParentFormId() == null) {
            child.setParentFormId(parameter.getFormId());
        }
        FormView view = child instanceof ListShowParameter ? new ListView((ListShowParameter) child) : new FormView(child);
        state.shownViews.add(view);
        try {
            view.open();
        } catch (RuntimeException e) {
            view.state.openError = e;
            System.err.println("Form " + child.getFormId() + " failed to open: " + e);
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * Runs an operation of this form: beforeDoOperation (a plug-in may cancel: the result is null),
     * the operation host on the form's data, afterDoOperation with the result.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        state.invokedOperations.add(operateKey);
        FormOperate operate = new FormOperate(this, operateKey, operateOption, getSelectedRows());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        forEachPlugin(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = OperationServiceHelper.executeOperate(operateKey, getEntityId(), operationData(),
            operateOption);
        if ("refresh".equals(operateKey)) {
            refresh();
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        forEachPlugin(p -> p.afterDoOperation(after));
        return result;
    }

    /** The rows an operation of this view works on: none for a form. */
    protected ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection();
    }

    /** The objects an operation of this view works on: the form's data entity. */
    protected DynamicObject[] operationData() {
        DynamicObject data = model.getDataEntity();
        return data == null ? new DynamicObject[0] : new DynamicObject[] {data};
    }

    /** Reloads the stored object of a bill form. */
    protected void refresh() {
        DynamicObject stored = loadStored();
        if (stored != null) {
            model.setDataEntity(stored);
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
        state.sentActions.add(view);
    }

    @Override
    public void showMessage(String message) {
        state.notices.add(new Notice("message", message, null, null, null, null));
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        state.notices.add(new Notice("message", message, detail, null, null, null));
    }

    @Override
    public void showErrorNotification(String message) {
        state.notices.add(new Notice("error", message, null, null, null, null));
    }

    @Override
    public void showTipNotification(String message) {
        state.notices.add(new Notice("tip", message, null, null, null, null));
    }

    @Override
    public void showSuccessNotification(String message) {
        state.notices.add(new Notice("success", message, null, null, null, null));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
        state.notices.add(new Notice("confirm", message, null, options, callBack, null));
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
        ConfirmCallBackListener callBack, Map<Integer, String> buttonNames, String customValue) {
        state.notices.add(new Notice("confirm", message, detail, options, callBack, customValue));
    }

    @Override
    public void showLoading(LocaleString text) {
        state.loading = text;
    }

    @Override
    public void hideLoading() {
        state.loading = null;
    }

    @Override
    public void download(String url) {
        state.downloads.add(url);
    }

    @Override
    public void openUrl(String url) {
        state.openedUrls.add(url);
    }

    @Override
    public void setReturnData(Object returnData) {
        state.returnData = returnData;
    }

    /**
     * Closes the form: beforeClosed (a plug-in may cancel), pageRelease, then the parent's plug-in
     * named by the close call-back gets closedCallBack with this form's return data.
     */
    @Override
    public void close() {
        if (state.closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        forEachPlugin(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        state.closed = true;
        EventObject release = new EventObject(this);
        forEachPlugin(p -> p.pageRelease(release));
        FormView parent = (FormView) getParentView();
        SessionManager.removeView(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent evt = new ClosedCallBackEvent(parent, callBack.getActionId(), state.returnData);
            parent.forEachPlugin(p -> {
                if (Objects.equals(callBack.getClassName(), p.getClass().getName())) {
                    p.closedCallBack(evt);
                }
            });
        }
    }

    // ---------------------------------------------------------------- what the plug-ins left

    public List<AbstractFormPlugin> getPlugins() {
        return Collections.unmodifiableList(plugins);
    }

    /** Visibility set for the key, or null if never set. */
    public Boolean getVisible(String key) {
        return state.visible.get(key);
    }

    /** Enabled state (false = locked) set for the key, or null if never set. */
    public Boolean getEnable(String key) {
        return state.enable.get(key);
    }

    public List<Notice> getNotices() {
        return state.notices;
    }

    /** The texts shown of one kind: message, error, tip, success or confirm. */
    public List<String> getNotices(String type) {
        List<String> texts = new ArrayList<>();
        for (Notice notice : state.notices) {
            if (notice.type.equals(type)) {
                texts.add(notice.message);
            }
        }
        return texts;
    }

    public List<FormShowParameter> getShownForms() {
        List<FormShowParameter> shown = new ArrayList<>();
        for (FormView view : state.shownViews) {
            shown.add(view.parameter);
        }
        return shown;
    }

    /** The views of the forms this view showed, in order (closed ones too). */
    public List<FormView> getShownViews() {
        return state.shownViews;
    }

    public List<String> getInvokedOperations() {
        return state.invokedOperations;
    }

    public List<String> getUpdatedKeys() {
        return state.updatedKeys;
    }

    public Map<String, Object> getControlMetadata(String key) {
        return state.controlMetadata.get(key);
    }

    public List<String> getDownloads() {
        return state.downloads;
    }

    public List<String> getOpenedUrls() {
        return state.openedUrls;
    }

    /** Calls sent to client controls: {key, method name, arguments}. */
    public List<Object[]> getClientCalls() {
        return state.clientCalls;
    }

    public List<IFormView> getSentActions() {
        return state.sentActions;
    }

    public LocaleString getLoading() {
        return state.loading;
    }

    public boolean isClosed() {
        return state.closed;
    }

    public RuntimeException getOpenError() {
        return state.openError;
    }
}
