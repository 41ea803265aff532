/*
 * Runs the dialog that imports detail rows of an adjustment/decision approval bill from an
 * uploaded Excel file. initialize builds an ImportConfig whose captions follow the
 * salaryadjrsnType custom parameter and whose required fields come from adjFieldCfgId. An upload
 * pre-reads the workbook, collects the header rows, counts the non-empty data rows, checks the
 * header against the parent view's adjapprdetailentry columns and caches the count. The OK button
 * then starts a background task with the file url, the header heights, the count, the custom
 * parameters and the serialized entry properties, and opens a progress form. Closing that form
 * closes this dialog.
 */
package kd.swc.hcdm.formplugin.adjapprbill.entryimport;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.AdjBillEntryImpHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStandardImportHelper;
import kd.swc.hcdm.common.constants.DecAdjBillEntryConstants;
import kd.swc.hsbp.business.export.ListTemplateExporter;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.constants.ImportConstants;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 调薪定薪-导入数据
 */
public class AdjBillEntryImportStartEdit extends AbstractFormPlugin implements UploadListener {
	private static Log log = LogFactory.getLog(AdjBillEntryImportStartEdit.class);

	/**
	 * Used only to look up which fields are mandatory for import under a given field
	 * configuration.
	 */
	private AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory
			.getInstance(AdjApprovalApplicationService.class);
	private static final String FILEPATH = "filepath";
	private static final String FILEPANEL = "filepanel";
	private static final String SWC_HCDM_FORMPLUGIN = "swc-hcdm-formplugin";

	// 模板导入数据
	private static final Integer fixRemarkHeight = 2;// 模板头说明至少占2行
	/**
	 * Rows with index fixRemarkHeight up to fixHeadHeight - 1 (2, 3 and 4) are header rows, so 5 -
	 * 2 = 3 header rows, matching setHeadHeight(3); data starts at row 5.
	 */
	private static final Integer fixHeadHeight = 5;// 模板列头高度
	/**
	 * Built once in initialize; upload reads its head height and row limit, and downloadTemplate
	 * passes it to the template exporter.
	 */
	private ImportConfig importConfig;
	/**
	 * The upload check uses '>', so a file with exactly 100000 data rows is accepted and one with
	 * 100001 is rejected.
	 */
	private int maxImportSize = 100000;

	/**
	 * Code of the attribution type passed in by the opener; it selects the template captions and
	 * is handed to the helper that excludes columns and redraws the template.
	 */
	private String salaryadjrsnType;

	@Override
	public void initialize() {
		// All three buttons are dispatched through click by their control key.
		this.addClickListeners("btnok", "btndownload", "btnresetfile");
		Image label = this.getControl("btnupload");
		label.addUploadListener(this);
		//设置调薪原由
		salaryadjrsnType = (String)this.getView().getFormShowParameter().getCustomParam("salaryadjrsnType");
		initImportConfig();
	}

	public void initImportConfig() {
		// 调薪申请明细引入导入配置
		this.importConfig = new ImportConfig();
		this.importConfig.setMaxRowCount(maxImportSize);
		this.importConfig.setImportType(ImportConfig.ImportType.Partial);
		this.importConfig.setTemplateWarningInfo(
				ResManager.loadKDString("请将鼠标移到灰色标题行查看字段录入要求", "AdjApprovalDetailImportPlugin_0", SWC_HCDM_FORMPLUGIN));

		// If the value matches neither attribution code, model name, template file name and
		// caption stay unset.
		if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)) {
			this.importConfig.setModelName(ResManager.loadKDString("定薪申请", "AdjApprovalDetailImportPlugin_37", SWC_HCDM_FORMPLUGIN));
			this.importConfig.setTemplateFileName(ResManager.loadKDString("数据模板_定薪模板","AdjApprovalDetailImportPlugin_38", SWC_HCDM_FORMPLUGIN));
			this.importConfig.setTemplateCaption(ResManager.loadKDString("定薪信息 # entryentity", "AdjApprovalDetailImportPlugin_39", SWC_HCDM_FORMPLUGIN));
		} else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType)) {
			this.importConfig.setModelName(ResManager.loadKDString("调薪申请", "AdjApprovalDetailImportPlugin_1", SWC_HCDM_FORMPLUGIN));
			this.importConfig.setTemplateFileName(ResManager.loadKDString("数据模板_调薪模板", "AdjApprovalDetailImportPlugin_2", SWC_HCDM_FORMPLUGIN));
			this.importConfig.setTemplateCaption(ResManager.loadKDString("批量引入调薪数据 #", "AdjApprovalDetailImportPlugin_3", SWC_HCDM_FORMPLUGIN));
		}

		String adjFieldCfgId = (String) this.getView().getFormShowParameter().getCustomParam("adjFieldCfgId");
		log.info("adjFieldCfgId is:{}",adjFieldCfgId);
		// When no field configuration id is passed, no must-input fields are set on the config.
		if (StringUtils.isNotBlank(adjFieldCfgId)) {
			Set<String> mustInputSets = adjApprovalApplicationService
					.getAdjFdOfImportMustInput(Long.valueOf(adjFieldCfgId));
			if (null != mustInputSets) {
				// Each returned field name gets a "dy_" prefix, so "amount" becomes "dy_amount".
				importConfig.setMustInputFields(mustInputSets.stream().map(mustInputField -> "dy_" + mustInputField)
						.collect(Collectors.toSet()));
			}
		}
		importConfig.setFieldAnnotation(this.getFieldAnnotation());
		// Three header rows, the same count the upload parser collects between fixRemarkHeight and
		// fixHeadHeight.
		importConfig.setHeadHeight(3);
	}

	/**
	 * Maps column keys to localized hint text attached to the template header cells; all four
	 * suggested range and amount columns share one "not required" text.
	 */
	public Map<String, String> getFieldAnnotation() {
		Map<String, String> map = Maps.newHashMap();
		String unMustInputMsg = ResManager.loadKDString("非必填项", "AdjApprovalDetailImportPlugin_7",
				SWC_HCDM_FORMPLUGIN);
		map.put("calctype",
				ResManager.loadKDString("若选择比例则建议调幅、实际调幅填写比例即可，金额部分将自动计算，反之同理。",
						"AdjApprovalDetailImportPlugin_6", SWC_HCDM_FORMPLUGIN));
		map.put("suggestminrange", unMustInputMsg);
		map.put("suggestmaxrange", unMustInputMsg);
		map.put("suggestminamount", unMustInputMsg);
		map.put("suggestmaxamount", unMustInputMsg);
		map.put("actualrange",
				ResManager.loadKDString("必填项，若比例/金额选择比例，则此项必填", "AdjApprovalDetailImportPlugin_8",
						SWC_HCDM_FORMPLUGIN));
		map.put("actualamount",
				ResManager.loadKDString("必填项，若比例/金额选择金额，则此项必填", "AdjApprovalDetailImportPlugin_9",
						SWC_HCDM_FORMPLUGIN));
		return map;
	}

	/**
	 * Reacts only to the callback of the import progress form. A String return value is passed
	 * back to this dialog's opener as the close marker, and the dialog closes whatever the return
	 * data was.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		if (StringUtils.equals(closedCallBackEvent.getActionId(), "ImportProcessCallBack")) {
			if (closedCallBackEvent.getReturnData() instanceof String) {
				// 导入完成后将当前页面的returndata设置为import_progress_page_close
				this.getView().setReturnData("import_progress_page_close");
			}
			this.getView().close();
		}
	}

	/**
	 * When the dialog was opened with the finish-mark parameter, the close marker is written into
	 * the parent view's show parameters before this view closes. Without a parent, nothing is
	 * written.
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent event) {
		super.beforeClosed(event);
		if (getView() != null
				&& getView().getFormShowParameter().getCustomParam("cache_key_import_finish_mark") != null) {
			IFormView parent = getView().getParentView();
			if (parent != null) {
				parent.getFormShowParameter().setCustomParam("cache_key_import_finish_mark",
						"import_progress_page_close");
			}
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// The file panel stays hidden until an upload passes every check.
		this.getView().setVisible(Boolean.FALSE, new String[] { "filepanel" });
		this.getView().setEnable(Boolean.FALSE, new String[] { "keyfields" });
		Label title = this.getControl("title");
		// The title uses the display name of the entity behind the page whose id arrives in the
		// "entryview" parameter.
		title.setText(getEntryView().getModel().getDataEntityType().getDisplayName().toString());
		final FormShowParameter parameter = this.getView().getFormShowParameter();
		// Comma-separated control keys; each one listed is hidden.
		String hideImportType = (String) parameter.getCustomParam("hideImportType");// 不需要展示的导入方式
		if (SWCStringUtils.isNotEmpty(hideImportType)) {
			String[] hideImportTypeArray = hideImportType.split(",");
			String hideButton[] = hideImportTypeArray;
			this.getView().setVisible(Boolean.FALSE, hideButton);
		}
		String showImportType = (String) parameter.getCustomParam("showImportType");// 默认选中的导入方式
		if (SWCStringUtils.isNotEmpty(showImportType)) {
			String[] showImportTypeArray = showImportType.split(",");
			// Only the first key of showImportType is used, e.g. "override,new" selects
			// "override".
			String defaultValue = showImportTypeArray[0];
			this.getModel().setValue("importtype", defaultValue);
		}
		// With neither parameter given, both the "new" and "override" options are hidden.
		if (SWCStringUtils.isEmpty(hideImportType) && SWCStringUtils.isEmpty(showImportType)) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "new", "override" });
		}
	}

	@Override
	public void upload(UploadEvent evt) {
		final Object[] urls = evt.getUrls();
		// Only the first uploaded url is processed; an event without urls does nothing.
		if (urls.length > 0) {
			IFormView view = this.getView();
			String url = (String) urls[0];
			final FileService service = FileServiceFactory.getAttachmentFileService();

			// The initial capacity equals the configured head height of 3 rows.
			final List<Map<Integer, String>> dataHead = Lists.newArrayListWithCapacity(importConfig.getHeadHeight());
			// 预解析文件，判断数据数量，不进行数据校验
			final AtomicInteger totalNum = new AtomicInteger();
			try (InputStream in = service.getInputStream(url)) {
				new ExcelReader().read(in, new SheetHandler() {
					@Override
					public void handleRow(SheetHandler.ParsedRow row) {
						// Row numbers are 0-based. For rows 0 to 9 with row 7 empty, rows 2 to 4
						// become the header and rows 5, 6, 8 and 9 are counted, giving 4.
						if (row.getRowNum() < fixRemarkHeight) {
							return;
						}
						// 收集表头行
						if (row.getRowNum() < fixHeadHeight) {
							dataHead.add(row.getData());
						} else if (!row.isEmpty()) {
							totalNum.incrementAndGet();
						}
					}
				});
			} catch (KDBizException exception) {
				ErrorCode errorCode = exception.getErrorCode();
				if (errorCode == null || !"ValidFile".equalsIgnoreCase(errorCode.getCode())) {
					view.showErrorNotification(exception.getMessage());
					return;
				}
			} catch (Throwable e) {
				log.error(e);
				view.showMessage(ImportConstants.IMPORT_TEMPLATE_ERROR.loadKDString(),
						e instanceof KDBizException ? e.getMessage() : DecAdjBillEntryConstants.IMPORT_START_ERROR.loadKDString(),
						MessageTypes.Default);
				LogServiceHelper.addLog(getView(),
						ResManager.loadKDString("上传", "DynamicEntryImportStartEdit_12", SWC_HCDM_FORMPLUGIN),
						ResManager.loadKDString("上传失败，引入模板格式错误", "DynamicEntryImportStartEdit_14", SWC_HCDM_FORMPLUGIN));
				return;
			}
			// The header check runs before the row count checks, so a wrong template is reported
			// even when the file has no data.
			if (!this.templateColValidate(dataHead)) {
				view.showErrorNotification(ImportConstants.IMPORT_TEMPLATE_ERROR.loadKDString());
				return;
			}
			final IPageCache pageCache = this.getView().getPageCache();
			// Cached before the limit checks; createBaskgroundTask reads it from the page cache
			// later.
			pageCache.put("uploadTotalNum", String.valueOf(totalNum.intValue()));

			if (totalNum.intValue() > importConfig.getMaxRowCount()) {
				String formatString = MessageFormat.format("{0}{1}，{2}",
						ResManager.loadKDString("最大行限制", "DynamicEntryImportStartEdit_0", SWC_HCDM_FORMPLUGIN),
						importConfig.getMaxRowCount(),
						ResManager.loadKDString("请修改后重新上传", "DynamicEntryImportStartEdit_1", SWC_HCDM_FORMPLUGIN));
				view.showMessage(formatString);
				return;
			} else if (totalNum.intValue() <= 0) {
				view.showMessage(ImportConstants.PARSED_INVALID_DATA.loadKDString(),
						ImportConstants.LOGGING_DATA.loadKDString(), MessageTypes.Default);

				LogServiceHelper.addLog(getView(),
						ResManager.loadKDString("上传", "DynamicEntryImportStartEdit_12", SWC_HCDM_FORMPLUGIN),
						ResManager.loadKDString("上传失败，未解析到有效数据", "DynamicEntryImportStartEdit_13", SWC_HCDM_FORMPLUGIN));

				return;
			}

			view.setVisible(Boolean.TRUE, new String[] { "filepanel" });
			view.setVisible(Boolean.FALSE, new String[] { "uploadpanel" });

			IDataModel model = this.getModel();
			// 47 is the code of '/', so the stored name is the part after the last slash; a url
			// without a slash is kept whole, since -1 + 1 = 0.
			model.setValue("filename", url.substring(url.lastIndexOf(47) + 1));
			model.setValue("filepath", url);
		}
	}

	@Override
	public void click(EventObject evt) {
		// Clearing filepath on reset makes importData refuse to run until a new file is uploaded.
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case "btnok":
			this.importData();
			break;
		case "btndownload":
			this.downloadTemplate();
			break;
		case "btnresetfile":
			this.getModel().setValue("filename", "");
			this.getModel().setValue("filepath", "");

			this.getView().setVisible(Boolean.FALSE, new String[] { "filepanel" });
			this.getView().setVisible(Boolean.TRUE, new String[] { "uploadpanel" });
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the template from the parent view's adjapprdetailentry column info after removing the
	 * columns flagged as ignored. The entity type for the exporter comes from the "entryview"
	 * page. Any failure is logged and rethrown unchecked.
	 */
	private void downloadTemplate() {
		IFormView entryView = this.getView().getParentView();
		final FormShowParameter showParameter = this.getView().getFormShowParameter();
		String entryKey = (String) showParameter.getCustomParam("entrykey");
		EntryColumnWrapper wrapper = loadCustomDataSource();
		Set<String> ignoreSet = SWCExportEntryHelper
				.getIgnoreColumnByFeatures(entryView.getModel().getEntryEntity(entryKey).getDynamicObjectType()
						.getProperties(), true);
		SWCExportEntryHelper.removeIgnoreColumn(wrapper.getContainers(), ignoreSet);
		List<EntryColumnContainer> containers = wrapper.getContainers();
		try {
			SWCExportEntryHelper.getEntryFieldCaptions(containers);
			LocaleString caption = entryView.getModel().getProperty(entryKey).getDisplayName();
			String entryName = (caption == null || StringUtils.isBlank(caption.toString())) ? entryKey
					: caption.toString();
			EntityType entityType = getEntryView().getModel().getDataEntityType().getAllEntities()
					.get(entryKey);
			ListTemplateExporter exporter = new ListTemplateExporter(containers, entityType, this.importConfig);
			// Runs after the exporter has built the workbook and before flush, so the redraw for
			// the attribution type ends up in the downloaded file.
			this.invokeBeforeDownLoadTemplate(exporter.getWb());
			// 设置模板名称
			String templateFileName = this.importConfig.getTemplateFileName();
			// The file name comes from the config, so it differs between the decision and
			// adjustment templates.
			String url = exporter.flush(entryView.getModel().getDataEntityType(), templateFileName, null);
			this.getView().download(UrlService.getAttachmentFullUrl(url));
			this.getView().sendFormAction(this.getView());
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * The permission check runs first and throws on failure. After that, a blank file path only
	 * shows a notification and writes a log entry.
	 */
	private void importData() {
		SWCPermissionServiceHelper.checkCancelDataAndFunctionRightWithException(getView().getParentView(), true);
		String url = this.getModel().getDataEntity().getString("filepath");
		if (StringUtils.isBlank(url)) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("请上传数据文件后操作", "DynamicEntryImportStartEdit_8", SWC_HCDM_FORMPLUGIN));
			LogServiceHelper.addLog(getView(),
					ResManager.loadKDString("开始上传", "DynamicEntryImportStartEdit_10", SWC_HCDM_FORMPLUGIN),
					ResManager.loadKDString("上传失败，未上传数据文件", "DynamicEntryImportStartEdit_11", SWC_HCDM_FORMPLUGIN));
			return;
		}
		this.createBaskgroundTask(url);
	}

	/**
	 * 创建入数导入背景任务
	 * 
	 * @param url
	 *            文件地址
	 */
	private void createBaskgroundTask(String url) {
		// The task name is the file's base name with the localized template prefix removed, e.g.
		// "数据模板_调薪模板.xlsx" becomes "调薪模板".
		String tplHeadStr = ResManager.loadKDString("数据模板_", "AdjBillEntryImportStartEdit_0",
				"swc-hcdm-formplugin");
		String name = FilenameUtils.getBaseName(url).replace(tplHeadStr, "");
		Map<String, Object> params = new HashMap<>(16);
		params.put("url", url);
		params.put("fixRemarkHeight", fixRemarkHeight);
		params.put("fixHeadHeight", fixHeadHeight);
		final IPageCache pageCache = this.getView().getPageCache();
		// Carries the row count cached by upload so the task knows the total to expect.
		params.put("uploadTotalNum", pageCache.get("uploadTotalNum"));
		// 设置额外参数
		Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
		// Custom parameters are added after the fixed keys, so a custom parameter named "url" or
		// "uploadTotalNum" replaces the fixed value.
		params.putAll(customParam);
		IFormView parentView = this.getView().getParentView();
		// Without a parent view no task is created and nothing is shown.
		if (parentView == null) {
			return;
		}
		DataEntityPropertyCollection propertyCollection = ((EntryProp) (parentView.getModel()
				.getProperty("adjapprdetailentry"))).getItemType().getProperties();
		// The row properties of adjapprdetailentry travel to the task as a Base64 string because
		// the task runs apart from this view.
		params.put("property", SerializationUtils.serializeToBase64(propertyCollection));
		String pageId = parentView.getPageId();
        // The task is tied to the main view's page when there is one, otherwise to the parent page
        // itself.
        String rootPageId = ObjectUtils.isEmpty(parentView.getMainView()) ? pageId : parentView.getMainView().getPageId();
		String taskId = HRBackgroundTaskHelper.getInstance().createBaskgroundTask("swc_hcdm_adjentryimport", name,
				false, rootPageId, pageId, params);
		HRBackgroundTaskHelper.getInstance().showBaskgroundTask(taskId);
		// The new task id is added to the custom parameters passed on to the progress form.
		customParam.put("taskId", taskId);
		AdjBillEntryImpHelper.showProgressForm(this.getView(), customParam);
    }

	private IFormView getEntryView() {
		// The page id arrives in the "entryview" custom parameter, and the view is looked up by
		// that id.
		String entryViewPageId = (String) this.getView().getFormShowParameter().getCustomParam("entryview");
		return this.getView().getView(entryViewPageId);
	}

	// 下载模板前按定调薪类型重绘列属性
	private void invokeBeforeDownLoadTemplate(SXSSFWorkbook wb) {
		AdjBillEntryImpHelper.reDrawColProperty(wb,salaryadjrsnType);
	}

	/**
	 * Mutates the list it is given: the first '*' is stripped from each cell of the last collected
	 * header row, e.g. "*姓名" becomes "姓名". It then builds the expected header from the parent
	 * view's runtime columns. Rows at index 2 are dropped from both lists before comparison, so
	 * with three rows each, only rows 0 and 1 are compared.
	 */
	private boolean templateColValidate(List<Map<Integer, String>> dataHead) {
		if (dataHead.size() > 0) {
			// 去除列头中列名带*的情况
			Map<Integer, String> map = dataHead.get(dataHead.size() - 1);
			for (Map.Entry<Integer, String> entry : map.entrySet()) {
				String value = entry.getValue();
				if (value.contains("*")) {
					String trim = value.replaceFirst("\\*", "").trim();
					entry.setValue(trim);
				}
			}
		}
		List<Map<String, Object>> columns = SWCExportEntryHelper
				.readRuntimeEntryColumn(getView().getParentView(), "adjapprdetailentry");
		Set<String> ignoreSet = SWCExportEntryHelper.getIgnoreColumnByFeatures(getView().getParentView().getModel()
				.getEntryEntity("adjapprdetailentry").getDynamicObjectType().getProperties(), true);
		List<EntryColumnContainer> containers = SWCExportEntryHelper.getEntryColumnContainers(columns, ignoreSet);
		// Drops the columns that do not apply to the current attribution type, so the expected
		// header matches the template that was downloaded for that type.
		AdjBillEntryImpHelper.importTempleExcludeCol(salaryadjrsnType,containers);
		// The number of expected header rows follows the column nesting computed from the
		// containers.
		int headHeight = SWCExportEntryHelper.calcSheetHeadHeight(containers);
		List<Map<Integer, String>> dataHeadSource = SalaryStandardImportHelper.getSourceHeadData(containers, headHeight,
				getModel());
		boolean validateResult = true;
		// 比较前去掉两边表头的第三行
		if (dataHeadSource != null && dataHeadSource.size() >= 3) {
			dataHeadSource.remove(2);
		}
		if (dataHead != null && dataHead.size() >= 3) {
			dataHead.remove(2);
		}
		// Any difference between the expected and uploaded header rows fails the check.
		if (!SalaryStandardImportHelper.isEqualCollection(dataHeadSource, dataHead)) {
			validateResult = false;
		}
		return validateResult;
	}

	/**
	 * Returns the column layout of adjapprdetailentry as read from the parent view;
	 * downloadTemplate then removes the ignored columns from it.
	 */
	private EntryColumnWrapper loadCustomDataSource() {
		return SWCExportEntryHelper.readEntryColumnInfo(getView().getParentView(),
				"adjapprdetailentry");
	}
}
