// Remote install page: talks to the TV's web server (/server/*).
function $(id) { return document.getElementById(id); }

function getJson(url, done) {
  var xhr = new XMLHttpRequest();
  xhr.open('GET', url);
  xhr.onload = function () { done(JSON.parse(xhr.responseText)); };
  xhr.send();
}

// JSONP call: the server answers callbackName({...})
var jsonpCount = 0;
function jsonp(url, done) {
  var name = 'jsonp' + (++jsonpCount);
  var script = document.createElement('script');
  window[name] = function (data) { delete window[name]; script.remove(); done(data); };
  script.onerror = function () { delete window[name]; script.remove(); done({status: '1'}); };
  script.src = url + (url.indexOf('?') < 0 ? '?' : '&') + 'callback=' + name;
  document.body.appendChild(script);
}

function mark(el, text, ok) { el.textContent = text; el.className = ok ? 'ok' : 'fail'; }

function refreshStorage() {
  getJson('/server/storeage', function (d) { $('storage').textContent = d.storage; });
}

getJson('/server/title', function (d) {
  document.title = d.title;
  $('title').textContent = d.title;
  $('icon').href = d.href;
});
refreshStorage();
jsonp('/server/connect', function (d) { mark($('connection'), d.status === '0' ? 'connected' : 'not reachable', d.status === '0'); });

var uploadCount = 0;
$('upload').onclick = function () {
  var files = $('apk').files;
  for (var i = 0; i < files.length; i++) upload(files[i]);
};

function upload(file) {
  var id = ++uploadCount;
  var item = document.createElement('li');
  item.textContent = file.name + ': uploading…';
  $('uploads').appendChild(item);
  var xhr = new XMLHttpRequest();
  xhr.open('POST', '/server/fileupload?name=' + encodeURIComponent(file.name) + '&id=' + id);
  xhr.upload.onprogress = function (e) {
    if (e.lengthComputable) item.textContent = file.name + ': ' + Math.round(e.loaded * 100 / e.total) + '%';
  };
  xhr.onload = function () {
    var ok = xhr.status === 200 && JSON.parse(xhr.responseText).status === 1;
    mark(item, file.name + (ok ? ': sent, see the TV' : ': refused (not an .apk file?)'), ok);
    refreshStorage();
  };
  xhr.onerror = function () { mark(item, file.name + ': upload failed', false); };
  xhr.send(file);
}

$('push').onclick = function () {
  var appId = $('appId').value.trim();
  if (!appId) return;
  jsonp('/server/pushlink?appID=' + encodeURIComponent(appId), function (d) {
    mark($('pushResult'), d.status === '0' ? 'The TV is installing app ' + appId : 'App ' + appId + ' was not found', d.status === '0');
  });
};
