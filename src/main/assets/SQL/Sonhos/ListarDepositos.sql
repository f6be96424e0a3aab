SELECT sonhos_dep.id AS id, ifnull(sonhos_dep.mensal, 'N') AS mensal, sonhos_dep.valor AS valor, sonhos_dep.id_sonho AS id_sonho,
       sonhos_dep.data AS data, sonhos_dep.obs AS obs, sonhos_dep.document_id AS document_id,
       sonhos_dep.sonho_document_id AS sonho_document_id, ifnull(sonhos_dep.sync, 'N') AS sync
  FROM sonhos_dep {join}
 WHERE 1 = 1 {params}
 ORDER BY sonhos_dep.data DESC
