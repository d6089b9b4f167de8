package gran.cache;

/**
 * The actions a role may hold. A role's actions are stored in gr_rolestatus, one row an action,
 * under the action's name (rolestatus_role); SessionContext.canAction checks them.
 */
public enum Action {
    createAccessControl, createMessage, createPriority, deleteAccessControl, editMessageBudget,
    editMessageDeadline, editMessagePriority, editTransition, editUserActive, editUserChildren,
    editUserCompany, editUserDefaultProject, editUserEmail, editUserEmailType,
    editUserExpireDate, editUserHimself, editUserLocale, editUserManager, editUserName,
    editUserPhone, editUserSMS, editUserTimezone, viewMessage, viewTask, viewTaskActualBudget,
    viewTaskBudget, viewTaskCloseDate, viewTaskCustomization, viewTaskDeadline,
    viewTaskDescription, viewTaskLastUpdated, viewTaskPriority, viewTaskResolution,
    viewTaskSubmitDate, viewTaskUdf, viewUploads
}
