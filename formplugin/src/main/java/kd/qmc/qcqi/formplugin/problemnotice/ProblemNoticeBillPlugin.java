/*
 * Drives the quality problem notice bill form. It wires the form's listeners, locks or unlocks lot
 * numbers by material, and checks F7 pickers and toolbar items against the bill type and the save
 * state. It also keeps one sub-entry row under each entry row that has a severity scheme. When one
 * of the three scores changes, it checks the score against the scheme maximum, writes their
 * product as the severity score, and then looks up the severity level and improvement way. For the
 * fixed bill type id, the feedback status follows the supplier's issuppcolla flag, both when data
 * is copied and when the supplier changes.
 */
package kd.qmc.qcqi.formplugin.problemnotice;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Objects;
import java.util.OptionalInt;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.LotNumberHelper;
import kd.qmc.qcbd.common.util.ControlUtil;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.qmc.qcbd.common.util.StringQMCUtil;
import kd.qmc.qcqi.business.helper.ProblemNoticeRptHelper;

/**
 *
 * @description 质量问题联络单表单插件
 */
public class ProblemNoticeBillPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener, RowClickEventListener, EntryGridBindDataListener, CellClickListener {

    @Override
    public void initialize() {
        super.initialize();
        // The grid data-bind listener is added here rather than in registerListener, so
        // entryGridBindData is in place before the entry grid is first filled; a missing control
        // is skipped.
        EntryGrid matEntryGrid = this.getView().getControl("entryentity");
        // 注册分录表格数据绑定监听
        if (matEntryGrid != null) {
            matEntryGrid.addDataBindListener(this);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Item clicks on tbmain and deleteentry reach beforeItemClick and itemClick. The entry
        // grid also forwards row clicks and cell clicks to this plugin.
        this.addItemClickListeners(new String[]{"tbmain"});
        this.addItemClickListeners(new String[]{"deleteentry"});
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addRowClickListener(this);
        entryGrid.addCellClickListener(this);
        // Only the F7 fields that exist on the form get the listener. Of these, only
        // measureunitid, materialcfgid and unquaproblem get extra handling in beforeF7Select.
        this.addF7Listener("materialcfgid", "measureunitid", "unquaproblem", "supplierid", "customerid", "productionworkshop", "seriouslevelscheme");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 根据存货档案批次是否启用，设置批次字段是否只读
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entryentity");
        // Runs once per entry row after binding, so that a loaded bill locks or unlocks each row's
        // lot number field from that row's material. The last argument is false here, while it is
        // true in the materialid change handler.
        if(!entrys.isEmpty()){
            for (int i = 0; i < entrys.size(); i++) {
                DynamicObject materialInfo = (DynamicObject) (entrys.get(i)).get("materialid");
                LotNumberHelper.lotnumberEnable(this.getModel(), this.getView(), materialInfo, i, false);
            }
        }
    }

    /**
     * 复制后处理
     *
     * @param e
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        IDataModel model = this.getModel();
        // The bill type id is compared with a fixed id. For any other bill type, the copied
        // feedback statuses are left as they were copied.
        long billTypeId = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "billtype").getLong("id");
        // 供应商协同
        if (1449229810269209600L == billTypeId) {
            DynamicObjectCollection entrys = model.getEntryEntity("entryentity");
            for (int i = 0; i < entrys.size(); i++) {
                DynamicObject supplier = entrys.get(i).getDynamicObject("supplierid");
                // Only rows whose supplier has issuppcolla set are changed to "A". Rows with no
                // supplier, or with a supplier without the flag, keep their copied feedback
                // status.
                if (Objects.nonNull(supplier) && supplier.getBoolean("issuppcolla")) {
                    model.setValue("feedbackstatus", "A", i);
                }
            }
        }
    }

    /**
     * 界面动作项前置处理
     *
     * @param evt
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        if ("repeatproblem".equals(evt.getItemKey())) {
            // The repeat-problem report needs a stored bill, so the check looks up the primary key
            // in qcqi_problemnotice. A new bill that has not been saved fails this check, and the
            // click is cancelled before the selection is examined.
            boolean exists = QueryServiceHelper.exists("qcqi_problemnotice", model.getDataEntity().getPkValue());
            if (!exists) {
                //当前单据未保存提示
                String tips = ResManager.loadKDString("当前单据未保存，无法查询，请保存单据后再查询。", "ProblemNoticeBillPlugin_0", "qmc-qcqi-formplugin", new Object[0]);
                this.getView().showTipNotification(tips);
                evt.setCancel(true);
                return;
            }
            EntryGrid grid = this.getControl("entryentity");
            int selectRowCount = grid.getSelectRows().length;
            // The number of selected entry rows is passed to the helper together with the event,
            // and the helper decides whether the click goes on.
            ProblemNoticeRptHelper.showTips(evt, view, selectRowCount);
        }
    }

    /**
     * 界面动作项后置处理
     * @param evt
     */

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("repeatproblem".equals(evt.getItemKey())) {
            // The report is built from the current entry row, not from the grid selection counted
            // in beforeItemClick.
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", rowIndex);
            ReportShowParameter reportShowParameter = ProblemNoticeRptHelper.showRepeatRpt(dataEntity, entryRowEntity);
            this.getView().showForm(reportShowParameter);
        }
    }

    /**
     * before F7 Select
     *
     * @param e
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        if ("measureunitid".equals(key)) {//计量单位
            IFormView view = this.getView();
            DynamicObject mat = (DynamicObject) this.getModel().getValue("materialid");
            // The unit picker is limited by the material on the current entry row, which is read
            // without a row index.
            ControlUtil.unitCheck(e, view, mat);
        } else if (StringQMCUtil.inside(key, new String[]{"materialcfgid", "unquaproblem"})) { // 物料配置单、不合格问题
            Object value = this.getModel().getValue("billtype");
            // The configuration and unqualified-problem pickers need a bill type first, so the F7
            // is cancelled while billtype is empty. The other registered F7 fields are not changed
            // here.
            if (value == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择单据类型。", "ProblemNoticeBillPlugin_1", "qmc-qcqi-formplugin", new Object[0]));
                e.setCancel(true);
            }
        }
    }

    /**
     * 字段值改变监听
     *
     * @param e rowIndex 分录行索引；parentRowIndex 子分录所属父分录行索引
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String fieldName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Each ChangeData in the set is handled on its own. Entry fields use rowIndex, while the
        // score fields live on the sub-entry and so use parentRowIndex to find their entry row and
        // its severity scheme.
        for (ChangeData changeData : changeSet) {
            Object newValue = changeData.getNewValue();
            int rowIndex = changeData.getRowIndex();
            int parentRowIndex = changeData.getParentRowIndex();
            switch (fieldName) {
                case "materialid":
                    DynamicObject material = (DynamicObject) newValue;
                    //根据是否启用批号管理判断批号是否可以被编辑
                    LotNumberHelper.lotnumberEnable(this.getModel(), this.getView(), material, rowIndex, true);
                    break;
                case "lotnumber":
                    DynamicObject materialDyo = (DynamicObject) model.getValue("materialid", rowIndex);
                    String lotNumber = (String) model.getValue("lotnumber", rowIndex);
                    // A lot number needs a material. With no material on the row, any non-empty
                    // value is reset to "" and a tip is shown.
                    if (materialDyo == null && !"".equals(lotNumber)) {
                        model.setValue("lotnumber", "", rowIndex);
                        view.showTipNotification(ResManager.loadKDString("输入批号前请先选择物料。", "ProblemNoticeBillPlugin_7", "qmc-qcqi-formplugin", new Object[0]));
                    }
                    break;
                case "seriousscore": // 严重性分数改变
                    BigDecimal seriousScore = (BigDecimal) newValue;
                    DynamicObject seriousLevelScheme = (DynamicObject)model.getValue("seriouslevelscheme", parentRowIndex);
                    // 获取最大值判断
                    if (seriousScore.compareTo(seriousLevelScheme.getBigDecimal("seriousmax")) > 0 ) {
                        this.getView().showTipNotification(ResManager.loadKDString("录入数据不能大于“严重程度评估方案”中“严重性最大值”。", "ProblemNoticeBillPlugin_3", "qmc-qcqi-formplugin", new Object[0]));
                        this.clearSubValue("seriousscore");
                    }
                    // When all three scores are non-zero, the setValue inside
                    // countSeriousLevelScore raises the seriouslevelscore change handled further
                    // down, which then fills in the severity level and improvement way.
                    countSeriousLevelScore(parentRowIndex); // 填充严重程度分数
                    break;
                case "happenratescore": // 发生频率分数改变
                    BigDecimal happenRateScore = (BigDecimal) newValue;
                    seriousLevelScheme = (DynamicObject)model.getValue("seriouslevelscheme", parentRowIndex);
                    BigDecimal happenrateMax = seriousLevelScheme.getBigDecimal("happenratemax");
                    // Same check as for the seriousness score, against the scheme's happenratemax.
                    // For example, with a maximum of 10, an entry of 12 is cleared to 0, and the
                    // severity score, level and improvement way are cleared with it.
                    if (happenRateScore.compareTo(happenrateMax) > 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("录入数据不能大于“严重程度评估方案”中“发生频率最大值”。", "ProblemNoticeBillPlugin_4", "qmc-qcqi-formplugin", new Object[0]));
                        this.clearSubValue("happenratescore");
                    }
                    countSeriousLevelScore(parentRowIndex);
                    break;
                case "searchdeepscore": // 探测度分数改变
                    BigDecimal searchDeepScore = (BigDecimal) newValue;
                    seriousLevelScheme = (DynamicObject)model.getValue("seriouslevelscheme", parentRowIndex);
                    BigDecimal searchDeepMax = seriousLevelScheme.getBigDecimal("searchdeepmax");
                    // Same check again, against the scheme's searchdeepmax.
                    if (searchDeepScore.compareTo(searchDeepMax) > 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("录入数据不能大于“严重程度评估方案”中“探测度最大值”。", "ProblemNoticeBillPlugin_5", "qmc-qcqi-formplugin", new Object[0]));
                        this.clearSubValue("searchdeepscore");
                    }
                    countSeriousLevelScore(parentRowIndex);
                    break;
                case "seriouslevelscore":
                    BigDecimal seriousLevelScore = (BigDecimal) newValue;
                    seriousLevelScheme = (DynamicObject)model.getValue("seriouslevelscheme", parentRowIndex);
                    // The level lookup runs on every severity-score change, including changes made
                    // by countSeriousLevelScore.
                    this.setValueBySeriousLevelScore(seriousLevelScheme, seriousLevelScore, parentRowIndex); // 计算严重等级
                    break;
                case "seriouslevelscheme": // 严重等级评估方案改变
                    this.seriousSchemeChange(changeData);
                    break;
                case "supplierid": // 供应商协同
                    // Runs for every change of supplier, including a change to empty, so the
                    // feedback status is set again each time.
                    this.supplierChanged((DynamicObject) newValue, rowIndex);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Keeps the sub-entry in step with the scheme. Going from empty to a value adds one sub-entry
     * row. Going from a value to empty removes row 0, if there is one. Changing from one scheme to
     * another leaves the sub-entry as it is.
     */
    private void seriousSchemeChange(ChangeData changeData) {
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        int subEntryRowCount = this.getModel().getEntryRowCount("subentryentity");
        // 空改有 新增；有改空 删除
        if (Objects.isNull(oldValue) && Objects.nonNull(newValue)) {
            this.getModel().createNewEntryRow("subentryentity");
        } else if (Objects.isNull(newValue) && Objects.nonNull(oldValue) && subEntryRowCount != 0) {
            this.getModel().deleteEntryRow("subentryentity", 0);
        }
    }

    /**
     * 界面操作前处理
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String opKey = operate.getOperateKey();
        EntryGrid grid = this.getView().getControl("entryentity");
        // The "previous" and "next" operations only show a tip at the grid boundary. The operation
        // itself is never cancelled here, and nothing is checked when no row is selected.
        int rowCount = this.getModel().getEntryEntity("entryentity").getRowCount();//单据分录总行数
        int[] selectRow = grid.getSelectRows();
        if ("previousentry".equals(opKey)) {
            if (selectRow.length == 0) {
                return;
            }
            OptionalInt min = Arrays.stream(selectRow).min();
            // For example, if rows {2, 0} are selected, the minimum is 0, so the tip saying this
            // is already the first row is shown.
            if (0 == min.getAsInt()) {
                this.getView().showTipNotification(ResManager.loadKDString("当前数据已是第一行。", "ProblemNoticeBillPlugin_8", "qmc-qcqi-formplugin", new Object[0]));
            }
        }
        if ("nextentry".equals(opKey)) {
            if (selectRow.length == 0) {
                return;
            }
            OptionalInt max = Arrays.stream(selectRow).max();
            // For example, with 5 rows and rows {1, 4} selected, the maximum of 4 equals 5 - 1, so
            // the tip saying this is already the last row is shown.
            if (rowCount - 1 == max.getAsInt()) {
                this.getView().showTipNotification(ResManager.loadKDString("当前数据已是最后一行。", "ProblemNoticeBillPlugin_9", "qmc-qcqi-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Looks up each key as a basedata edit control and adds this plugin as its F7 listener. Keys
     * with no control on the form are ignored.
     */
    private void addF7Listener(String... baseData) {
        for (String str : baseData) {
            BasedataEdit f7Control = this.getView().getControl(str);
            if (f7Control != null) {
                f7Control.addBeforeF7SelectListener(this);
            }
        }
    }

    // 清空子分录中指定分数及严重程度分数、严重等级、改进方式
    private void clearSubValue(String fieldName) {
        DynamicObjectCollection subEntryEntity = this.getModel().getEntryEntity("subentryentity");
        // Always works on row 0 of the sub-entry of the current entry row, the single sub-entry
        // row this form keeps.
        DynamicObject subDynObject = subEntryEntity.get(0);
        // The values are set directly on the row object between beginInit and endInit rather than
        // through setValue, so these resets do not trigger the score handlers in propertyChanged
        // again.
        this.getModel().beginInit();
        subDynObject.set(fieldName, 0);
        subDynObject.set("seriouslevelscore", 0);
        subDynObject.set("seriouslevel", null);
        subDynObject.set("improveway", null);
        this.getModel().endInit();
        // Because the model was bypassed, its entry cache is refreshed first and each field is
        // redrawn on row 0 afterwards. Without this, the grid would keep showing the old values.
        this.getModel().updateEntryCache(subEntryEntity);
        // 刷新界面
        this.getView().updateView(fieldName, 0);
        this.getView().updateView("seriouslevelscore", 0);
        this.getView().updateView("seriouslevel", 0);
        this.getView().updateView("improveway", 0);
    }

    private DynamicObjectCollection getSubEntry(int parentRowIndex) {
        // 获取指定分录行的子分录
        DynamicObject billObj = this.getModel().getDataEntity(true);
        DynamicObjectCollection parentRowObjs = billObj.getDynamicObjectCollection("entryentity");
        DynamicObject parentRowObj = parentRowObjs.get(parentRowIndex);
        return parentRowObj.getDynamicObjectCollection("subentryentity");
    }

        /**
         * 计算严重程度分数 = 严重性分数 × 发生频率分数 × 探测度分数，任一分数为零时不计算。
         * @param parentRowIndex
         */
        private void countSeriousLevelScore(int parentRowIndex){
            // 获取子分录值
            DynamicObjectCollection subEntryEntity = this.getModel().getEntryEntity("subentryentity");
            // Reads the sub-entry of the current entry row, but writes the product into row 0 of
            // the sub-entry under parentRowIndex.
            DynamicObject subDynObject = subEntryEntity.get(0);
            BigDecimal seriousScore = subDynObject.getBigDecimal("seriousscore");
            BigDecimal happenRateScore = subDynObject.getBigDecimal("happenratescore");
            BigDecimal searchDeepScore = subDynObject.getBigDecimal("searchdeepscore");
            int condition1 = seriousScore.compareTo(BigDecimal.ZERO);
            int condition2 = happenRateScore.compareTo(BigDecimal.ZERO);
            int condition3 = searchDeepScore.compareTo(BigDecimal.ZERO);
            // The product is written only when all three scores are non-zero. If any is zero the
            // old seriouslevelscore stays as it is, so after a clear it is clearSubValue that
            // resets it to 0.
            if (condition1 != 0 && condition2 !=0 && condition3 != 0) {
                // 计算严重程度分数
                BigDecimal seriousLevelScore = seriousScore.multiply(happenRateScore);
                // For example, scores of 3, 4 and 2 give a severity score of 24.
                seriousLevelScore = seriousLevelScore.multiply(searchDeepScore);
                // 设置严重程度分数
                this.getModel().setValue("seriouslevelscore", seriousLevelScore, 0, parentRowIndex);
            }

        }
            
        
        /**
         * set value by serious level score
         * @param seriousLevelScheme
         * @param newValue
         * @param matRowIndex
         */
        private void setValueBySeriousLevelScore(DynamicObject seriousLevelScheme, BigDecimal newValue, int matRowIndex){
            // Both results start as null. If no scheme band contains the score, the level and
            // improvement way are cleared.
            DynamicObject seriousLevel = null;
            DynamicObject improveWay = null;
            DynamicObjectCollection eavSchemeEntry = seriousLevelScheme.getDynamicObjectCollection("eavschemeentry");
            for (DynamicObject dynObj : eavSchemeEntry) {
                BigDecimal levelStart = dynObj.getBigDecimal("levelstart");
                BigDecimal levelEnd = dynObj.getBigDecimal("levelend");
                // Each band is an open-closed interval (levelstart, levelend], and when bands
                // overlap, the last matching band wins. For example, with bands (0,10] and
                // (10,30], a score of 24 picks the second band, while a score of exactly 10 picks
                // the first.
                if (newValue.compareTo(levelStart) > 0 && newValue.compareTo(levelEnd) <= 0) {
                    seriousLevel = dynObj.getDynamicObject("seriouslevel_s");
                    improveWay = dynObj.getDynamicObject("improveway");
                }
            }
            DynamicObjectCollection subEntry = this.getSubEntry(matRowIndex);
            DynamicObject subDynObject = subEntry.get(0);
            // 修改值
            subDynObject.set("seriouslevel", seriousLevel);
            subDynObject.set("improveway", improveWay);
            // 刷新页面
            this.getView().updateView("seriouslevel",0);
            this.getView().updateView("improveway",0);
        }

    /**
     * 分录填值监听事件
     *
     * @param e
     */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        // Applies the lot number editability to each row as the grid is bound, using each row's
        // materialid.
        LotNumberHelper.lotnumberEntryGridBind(this.getModel(), this.getView(), e, "entryentity", "materialid");
    }


    // 点击单元格监听事件
    @Override
    public void cellClick(CellClickEvent evt) {
        // Clicking the quantity or details cell without a bill type only shows a tip; the click is
        // not blocked.
        if (StringQMCUtil.inside(evt.getFieldKey(), new String[]{"materialqty","details"})) {
            Object value = this.getModel().getValue("billtype");
            if (value == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择单据类型。", "ProblemNoticeBillPlugin_1", "qmc-qcqi-formplugin", new Object[0]));
            }
        }
    }

    // 双击单元格监听事件
    @Override
    public void cellDoubleClick(CellClickEvent evt) {
    }

    /**
     * 点击分录行
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        int row =  evt.getRow();
        // 获取当前分录行的严重等级评估方案
        Object value = this.getModel().getValue("seriouslevelscheme",row);
        int subEntryRowCount = this.getModel().getEntryRowCount("subentryentity");
        // A row with a scheme should have exactly one sub-entry row. When the count is anything
        // other than 1, clicking the row adds another sub-entry row.
        if (Objects.nonNull(value) && subEntryRowCount != 1) {
            this.getModel().createNewEntryRow("subentryentity");
        }

    }

    /**
     * 供应商变化
     *
     * @param supplier
     * @param rowIndex
     */
    private void supplierChanged(DynamicObject supplier, int rowIndex) {
        IDataModel model = this.getModel();
        long billTypeId = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "billtype").getLong("id");
        // 供应商协同
        if (1449229810269209600L == billTypeId && Objects.nonNull(supplier) && supplier.getBoolean("issuppcolla")) {
            model.setValue("feedbackstatus", "A", rowIndex);
        } else {
            model.setValue("feedbackstatus", null, rowIndex);
        }
    }
}
