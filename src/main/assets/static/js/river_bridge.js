// Bundled offline copy of the page-side bridge to the SDK (SDKJSMethod, injected as window.RiverSDK).
var riverBridge = {
    closePage: function () { window.RiverSDK && window.RiverSDK.closePage(); },
    switchAccount: function (userType) { window.RiverSDK && window.RiverSDK.switchAccount(userType); }
};
