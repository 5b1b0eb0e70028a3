// Asks the app for one of its actions: the app answers through callbackfromandroid(action, html).
function vms(page, params) {
    location.href = 'vms://?page=' + page + '&' + params;
}
